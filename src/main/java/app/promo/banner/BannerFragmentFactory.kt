/*
 * Builds a BannerFragment whose arguments carry the serializable payload and the template's
 * ordinal, so template enum order must stay stable.
 */
package app.promo.banner

import android.os.Bundle
import com.selsatra.sale.banner.BannerTemplate

internal object BannerFragmentFactory {
    fun newFragment(payload: BannerPayload, templateType: BannerTemplate): BannerFragment {
        val bundle = Bundle().apply {
            putSerializable("key.payload", payload)
            putInt("key.temp.type", templateType.ordinal)
        }
        return BannerFragment().apply { arguments = bundle }
    }
}
