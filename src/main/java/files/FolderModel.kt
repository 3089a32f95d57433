/*
 * Folder entry in the MediaModel hierarchy: shared properties under folder-prefixed Gson keys,
 * plus a thumbnail string and file count.
 */
package files

import com.google.gson.annotations.SerializedName

data class FolderModel(
  @SerializedName("folderTitle")
  override val title: String,
  @SerializedName("folderUri")
  override val uri: String,
  @SerializedName("folderSize")
  override val size: Long,
  @SerializedName("folderPath")
  override val path: String?,
  @SerializedName("folderThumb")
  val thumb: String,
  @SerializedName("folderFileCount")
  val fileCount: Int,
) : MediaModel(
  title = title,
  uri = uri,
  size = size,
  path = path,
) {
  /**
   * Omits isSelected, which the generated equals and hashCode also skip since FolderModel's
   * constructor lacks it.
   */
  override fun toString(): String = "FolderModel(" +
    "title=" + title + ", " +
    "uri=" + uri + ", " +
    "size=" + size + ", " +
    "path=" + path + ", " +
    "thumb=" + thumb + ", " +
    "fileCount=" + fileCount +
    ")"
}
