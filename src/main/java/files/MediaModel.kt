/*
 * Shared item fields; subclasses override the four vals but not isSelected, a mutable flag
 * starting false.
 */
package files

import com.google.gson.annotations.SerializedName

open class MediaModel(
  @SerializedName("title")
  open val title: String,
  @SerializedName("uri")
  open val uri: String,
  @SerializedName("size")
  open val size: Long,
  @SerializedName("path")
  open val path: String?,
  @SerializedName("selected")
  var isSelected: Boolean = false,
)
