/*
 * Exposes three template layout resource ids as constants, each read once from R.layout when the
 * class initializes.
 */
package resids;

public final class ResLayouts {

    public static final int layoutMedium;
    public static final int layoutNativeAdvanced;
    public static final int layoutSmall;

    static {

        layoutMedium = R.layout.gnt_medium_template_view;
        layoutNativeAdvanced = R.layout.gnt_native_advanced_template_view;

        layoutSmall = R.layout.gnt_small_template_view;

    }
}
