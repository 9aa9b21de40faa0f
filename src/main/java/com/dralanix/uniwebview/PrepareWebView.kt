/*
 * Stores the device's default web view user agent in UniWebView, logging instead of throwing if
 * the lookup fails.
 */
package com.dralanix.uniwebview

import android.webkit.WebSettings
import com.unity3d.player.UnityPlayer

internal object PrepareWebView : () -> Unit {
    override fun invoke() {
        try {
            UniWebView.defaultUserAgent = WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity)
        } catch (ex: Exception) {
            Logger.instance.critical("Exception when preparing web view. This usually means there is no web view on the device and the whole UniWebView won't work. ${ex.message}")
        }
    }
}
