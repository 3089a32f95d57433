package app.promo;

/**
 * Holds reference to the error message string resource.
 *
 * Only one string is needed: the error message shown when
 * launching an app is refused with a security exception or has no launch intent.
 */
public final class StringIds {

  /**
   * The resource ID for the error message string.
   */
  public static final int errorMessage = 2131887074;
}
