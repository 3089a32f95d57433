/*
 * Mutable, Java-serializable document query filter: uri, folder name, file name and sort choices,
 * all nullable and null unless set.
 */
package files

import com.google.gson.annotations.SerializedName
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import java.io.Serializable

class DocumentFilter(
  @SerializedName("uri")
  var documentUri: String? = null,
  @SerializedName("folderName")
  var folderName: String? = null,
  @SerializedName("file_name")
  var filename: String? = null,
  @SerializedName("sortMode")
  var sortMode: SortMode? = null,
  @SerializedName("sortOrder")
  var sortOrder: SortOrder? = null,
) : Serializable {
  /**
   * A two-argument call resolves here; the second argument goes to folderName, not filename, and
   * both sort fields stay null.
   */
  constructor(docUri: String?, fName: String?) : this(docUri, fName, null, null)

  override fun toString(): String = "{" +
    "documentUri: $documentUri " +
    "folderName: $folderName " +
    "filename: $filename " +
    "sortMode: $sortMode " +
    "sortOrder: $sortOrder" +
    "}"
}
