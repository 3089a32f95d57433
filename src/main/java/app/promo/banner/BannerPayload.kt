package app.promo.banner

import java.io.Serializable

/**
 * What a sale banner shows, as the sale_banner_config remote-config JSON gives it; it travels in
 * the banner fragment's arguments and comes back in every BannerListener callback.
 */
class BannerPayload : Serializable
