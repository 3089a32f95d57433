/*
 * Declares what a banner ad implementation offers: listener wiring, loading into a container,
 * lifecycle forwarding, height lookup and size choices.
 */
package com.draranor.adhelper

import android.content.Context
import android.view.ViewGroup
import e7.AdStateListener

interface BannerAd {
    fun setAdListener(adStateListener: AdStateListener?)
    fun loadAd(context: Context, adContainer: ViewGroup, adId: String)
    fun onPause()
    fun onResume()
    fun onDestroy()
    fun getAdHeight(context: Context): Int

    enum class AdSize{
        SMART, LARGE, MEDIUM,ADAPTIVE
    }
}
