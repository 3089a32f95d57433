package app.ids;

/**
 * Holds string resource IDs used by the app.
 */
public final class ResourceIds {

  /**
   * String resource ID.
   */
  public static final int appNameRes = 2131886172;
}
