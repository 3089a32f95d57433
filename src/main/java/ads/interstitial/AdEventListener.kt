package ads.interstitial

import com.draranor.adhelper.util.AdType
import org.draranor.cross_promo.helpers.LanviTecType

/**
 * Callbacks from InterstitialManager; cross-promo events carry LanviTecType, ad events carry
 * AdType.
 */
interface AdEventListener {
    fun onAdShown(type: AdType)
    fun onLanviTecShown(type: LanviTecType)
    fun onLanviTecFailed(type: LanviTecType)
    fun onAdSkipped(type: AdType)
    fun onAdDismissed(type: AdType)
}
