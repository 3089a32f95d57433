/*
 * Holds a single string resource id as an int constant.
 */
package app.resources;

public final class StringResIds {

    public static final int stringId = 2131952790;
}
