package app.lanvitec.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The product sits under the JSON key "LanviTecProduct".
 */
data class LanviTecRewardedAd(
    @field:SerializedName("LanviTecProduct") val LanviTecProduct: LanviTecProduct,
    @field:SerializedName("layoutId") val layoutId: Int
) : Serializable
