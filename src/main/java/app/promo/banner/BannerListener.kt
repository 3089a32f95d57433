/*
 * Receives banner clicks, closes, displays with their template, and errors with an integer code.
 */
package app.promo.banner

import com.selsatra.sale.banner.BannerTemplate

interface BannerListener {
    fun onBannerClicked(payload: BannerPayload)
    fun onBannerClosed(payload: BannerPayload)
    fun onBannerShown(templateType: BannerTemplate, payload: BannerPayload)
    fun onBannerError(payload: BannerPayload, errorCode: Int)
}
