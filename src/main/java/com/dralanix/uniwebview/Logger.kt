/*
 * Writes critical messages to the Android error log under the UniWebView tag, through one shared
 * instance.
 */
package com.dralanix.uniwebview

import android.util.Log

internal class Logger {
    fun critical(message: String) {
        Log.e("UniWebView", message)
    }

    companion object {
        val instance = Logger()
    }
}
