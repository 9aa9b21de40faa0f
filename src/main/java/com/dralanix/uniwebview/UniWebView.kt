/*
 * Holds the prepared default user agent and reports whether the package manager lists the WebView
 * system feature.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.content.pm.PackageManager

internal object UniWebView {
    var defaultUserAgent: String? = null

    fun isWebViewSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
}
