package lanvitec

import android.app.Activity
import android.app.Dialog
import app.lanvitec.LanviTecBannerView
import app.lanvitec.LanviTecRepository
import com.draranor.audio_video_manager._enum.User
import com.draranor.video_isfresh27.R
import org.draranor.cross_promo.helpers.LanviTecType

/**
 * Shows the cross-promotion interstitial: one of the house apps, full screen, until it is closed;
 * the close is reported to onClosed. It shows nothing to users who are not FREE or when no house
 * app is listed.
 */
class LanviTecHelper {
    fun showLanviTec(activity: Activity, onClosed: () -> Unit): Boolean {
        if (User.Companion.getType() != User.Type.FREE || activity.isFinishing) return false
        val products = LanviTecRepository.getProducts(activity)
        if (products.isEmpty()) return false
        val banner = LanviTecBannerView(LanviTecType.CROSS_INTERSTITIAL_AD)
        val view = banner.inflateLayout(activity, R.layout.lanvitec_interstitial)
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(view)
        banner.bind(view, products.random())
        banner.setCloseAdListener(object : LanviTecBannerView.CloseAdListener {
            override fun onCloseAd() = dialog.dismiss()
        })
        dialog.setOnDismissListener {
            banner.clearCloseAdListener()
            onClosed()
        }
        dialog.show()
        return true
    }
}
