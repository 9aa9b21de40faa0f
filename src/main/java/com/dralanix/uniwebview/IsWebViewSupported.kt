/*
 * Callable object reporting whether the current Unity activity can host a web view.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

internal object IsWebViewSupported : () -> Boolean {
    override fun invoke(): Boolean = UniWebView.isWebViewSupported(UnityPlayer.currentActivity)
}
