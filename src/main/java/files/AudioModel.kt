/*
 * Audio item record: overrides MediaModel's four shared properties under audio-prefixed Gson keys
 * and adds duration; isSelected stays outside equals, hashCode and toString.
 */
package files

import com.google.gson.annotations.SerializedName

data class AudioModel(
  @SerializedName("audioTitle")
  override val title: String,
  @SerializedName("audioUri")
  override val uri: String,
  @SerializedName("audioSize")
  override val size: Long,
  @SerializedName("audioPath")
  override val path: String?,
  @SerializedName("audioDuration")
  val duration: Long,
) : MediaModel(
  title = title,
  uri = uri,
  size = size,
  path = path,
) {
  /**
   * Lists the five constructor fields only.
   */
  override fun toString(): String = "AudioModel(" +
    "title=" + title + ", " +
    "uri=" + uri + ", " +
    "size=" + size + ", " +
    "path=" + path + ", " +
    "duration=" + duration +
    ")"
}
