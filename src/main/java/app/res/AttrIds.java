/*
 * Compile-time int constants holding attribute resource ids, inlined into any code that reads
 * them.
 */
package app.res;

/**
 * Resource id constants.
 */
public final class AttrIds {
    public static final int attrFirst = 0x7f010025;

    public static final int attrSecond = 0x7f010026;

    public static final int attrThird = 0x7f010028;

    public static final int attrFourth = 0x7f010029;
}
