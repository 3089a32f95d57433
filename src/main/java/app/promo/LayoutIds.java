package app.promo;

/**
 * Contains resource IDs for layouts used in the promotional UI.
 */
public final class LayoutIds {

  /**
   * Layout resource ID for each promotional app item.
   */
  public static final int itemLayout = 2131558667;

  /**
   * Layout resource ID for the main promotional fragment display.
   */
  public static final int fragmentLayout = 2131558513;
}
