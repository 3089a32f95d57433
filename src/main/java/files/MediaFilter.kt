/*
 * Mutable, Java-serializable filter for a media query by type and folder, whose sort fields start
 * from the SortDefaults values instead of null.
 */
package files

import config.SortDefaults
import com.google.gson.annotations.SerializedName
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import java.io.Serializable

/**
 * The SortDefaults calls run on every construction that omits those arguments; passing null
 * explicitly keeps null.
 */
class MediaFilter(
  @SerializedName("mediaType")
  var mediaType: MediaType? = null,
  @SerializedName("folderName")
  var folderName: String? = null,
  @SerializedName("sortMode")
  var sortMode: SortMode? = SortDefaults.defaultSortMode(),
  @SerializedName("sortOrder")
  var sortOrder: SortOrder? = SortDefaults.defaultSortOrder(),
) : Serializable {
  override fun toString(): String = "{" +
    "mediaType: $mediaType " +
    "folderName: $folderName " +
    "sortMode: $sortMode " +
    "sortOrder: $sortOrder" +
    "}"
}
