/*
 * Video item record: MediaModel's shared fields under video-prefixed Gson keys, plus mutable
 * width, height and duration.
 */
package files

import com.google.gson.annotations.SerializedName

/**
 * Width, height and duration are vars feeding the generated hashCode, so changing one breaks
 * lookup in a hash set or map holding it.
 */
data class VideoModel(
  @SerializedName("videoTitle")
  override val title: String,
  @SerializedName("videoUri")
  override val uri: String,
  @SerializedName("videoSize")
  override val size: Long,
  @SerializedName("videoPath")
  override val path: String?,
  @SerializedName("videoWidth")
  var width: String? = "-1",
  @SerializedName("videoHeight")
  var height: String? = "-1",
  @SerializedName("videoDuration")
  var duration: Long = -1,
) : MediaModel(
  title = title,
  uri = uri,
  size = size,
  path = path,
) {
  override fun toString(): String = "VideoModel(" +
    "title=$title, " +
    "uri=$uri, " +
    "size=$size, " +
    "path=$path, " +
    "width=$width, " +
    "height=$height, " +
    "duration=$duration" +
    ")"
}
