package org.draranor.cross_promo.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.lanvitec.LanviTecBannerView
import app.lanvitec.LanviTecRepository
import com.draranor.video_isfresh27.R
import org.draranor.cross_promo.helpers.LanviTecType

/**
 * The cross-promotion rewarded ad: one of the house apps, full screen. Closing it with its close
 * button earns the reward; leaving by back, or having no house app to show, earns none.
 * The result is read by RewardedAdContract.
 */
class RewardedAdActivity : AppCompatActivity() {
    private val banner = LanviTecBannerView(LanviTecType.CROSS_REWARDED_AD)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val products = LanviTecRepository.getProducts(this)
        if (products.isEmpty()) {
            finish()
            return
        }
        val view = banner.inflateLayout(this, R.layout.lanvitec_interstitial)
        setContentView(view)
        banner.bind(view, products.random())
        banner.setCloseAdListener(object : LanviTecBannerView.CloseAdListener {
            override fun onCloseAd() {
                setResult(RESULT_OK, Intent().putExtra("KEY_EXTRA_DATA", Bundle().apply {
                    putBoolean("KEY_IS_REWARDED", true)
                }))
                finish()
            }
        })
    }

    override fun onDestroy() {
        banner.clearCloseAdListener()
        super.onDestroy()
    }
}
