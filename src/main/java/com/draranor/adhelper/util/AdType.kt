/*
 * Enumerates four ad kinds: banner, interstitial, native and rewarded.
 */
package com.draranor.adhelper.util

enum class AdType {
    BANNER_AD, INTERSTITIAL_AD, NATIVE_AD, REWARDED_AD
}
