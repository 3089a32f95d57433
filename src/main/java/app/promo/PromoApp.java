package app.promo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a promotional app that can be recommended.
 *
 * Each PromoApp has basic info like the app title,
 * package name (unique identifier), download counts,
 * and priority for sorting.
 *
 * The fields are annotated with the JSON keys they
 * are mapped from.
 *
 * This class implements Serializable to allow easy
 * passing via bundles.
 */
public class PromoApp implements Serializable {

  // App title shown in UI
  @SerializedName("title")
  private String title;

  // Package name uniquely identifies the app on the device
  @SerializedName("package_name")
  private String packageName;

  // Number of downloads as a string (for display)
  @SerializedName("download")
  private String downloads;

  // Rating as a string (for display)
  @SerializedName("rating")
  private String rating;

  // URL or resource for app icon
  @SerializedName("icon")
  private String icon;

  // Version code used for detecting updates
  @SerializedName("version")
  private int version;

  // Priority used for sorting app promotions
  @SerializedName("priority")
  private int priority;

  /**
   * Gets the string representing the number of downloads.
   *
   * @return download count string
   */
  public String getDownloads() {
    return downloads;
  }

  /**
   * Gets the app icon URL or resource identifier.
   *
   * @return app icon string
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Gets the package name of the app.
   * Uniquely identifies the app on devices.
   *
   * @return package name string
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * Gets the sorting priority of the promo.
   *
   * @return priority integer
   */
  public int getPriority() {
    // Sort key, read after loadAndSortPromos has replaced it with the stored value. Sorting is
    // ascending, so smaller values come first among apps with the same install status.
    return priority;
  }

  /**
   * Gets the app rating as a string.
   *
   * @return rating string
   */
  public String getRating() {
    return rating;
  }

  /**
   * Gets the app title.
   *
   * @return title string
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets the app version code.
   *
   * Used to detect if the app is updated.
   *
   * @return version integer
   */
  public int getVersion() {
    // Compared with the version last stored for this package, and a mismatch resets the stored
    // priority to this object's priority. With no stored entry, version 0 equals the default and
    // causes no reset.
    return version;
  }

  /**
   * Sets the priority for sorting promos.
   *
   * Lower priority means the promo shows earlier.
   *
   * @param priority integer to set
   */
  public void setPriority(int priority) {
    // The only setter. It is called with the synced stored value, which overwrites the priority
    // read from the list.
    this.priority = priority;
  }
}
