/*
 * Enumerates four cross-promotion ad formats, each given a lowercase type string.
 */
package org.draranor.cross_promo.helpers

enum class LanviTecType(type: String) {
    CROSS_BANNER_AD("banner"),
    CROSS_NATIVE_AD("native"),
    CROSS_INTERSTITIAL_AD("interstitial"),
    CROSS_REWARDED_AD("rewarded")
}
