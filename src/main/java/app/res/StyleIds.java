package app.res;

/**
 * Resource id constants.
 */
public final class StyleIds {
    /**
     * This literal must stay equal to the id the resource build assigns.
     */
    public static final int styleMain = 0x7f13016b;
}
