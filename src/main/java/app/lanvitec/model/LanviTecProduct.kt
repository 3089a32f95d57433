/*
 * Holds one promoted app as Gson reads it from JSON, binding each property to the key in its
 * field-level SerializedName. Serializable lets it be written with Java serialization.
 */
package app.lanvitec.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only icon and the four banner images are nullable. total_downloads and reviews are strings, not
 * numbers.
 */
data class LanviTecProduct(
    @field:SerializedName("pkg_name") var pkg_name: String,
    @field:SerializedName("name") var name: String,
    @field:SerializedName("short_des") var short_des: String,
    @field:SerializedName("long_des") var long_des: String,
    @field:SerializedName("rating") var rating: Double,
    @field:SerializedName("total_downloads") var total_downloads: String,
    @field:SerializedName("icon") var icon: String?,
    @field:SerializedName("banner4x5") var banner4x5: String?,
    @field:SerializedName("banner1x1") var banner1x1: String?,
    @field:SerializedName("banner16x9") var banner16x9: String?,
    @field:SerializedName("banner9x16") var banner9x16: String?,
    @field:SerializedName("priority") var priority: Int,
    @field:SerializedName("reviews") var reviews: String
) : Serializable
