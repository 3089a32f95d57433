/*
 * Image item record: MediaModel's shared fields under image-prefixed Gson keys, plus dimensions.
 */
package files

import com.google.gson.annotations.SerializedName

/**
 * Width and height default to the string "-1" when omitted; an explicit null stays null, so
 * readers must null-check and parse them.
 */
data class ImageModel(
  @SerializedName("imageTitle")
  override val title: String,
  @SerializedName("imageUri")
  override val uri: String,
  @SerializedName("imageSize")
  override val size: Long,
  @SerializedName("imagePath")
  override val path: String?,
  @SerializedName("imageWidth")
  val width: String? = "-1",
  @SerializedName("imageHeight")
  val height: String? = "-1",
) : MediaModel(
  title = title,
  uri = uri,
  size = size,
  path = path,
) {
  override fun toString(): String = "ImageModel(" +
    "title=$title, " +
    "uri=$uri, " +
    "size=$size, " +
    "path=$path, " +
    "width=$width, " +
    "height=$height" +
    ")"
}
