/*
 * Shows the signal's URL in a full-screen dialog that hosts a WebView; dismissing calls onClose,
 * and leaving composition destroys the WebView.
 */
package com.eltavex.canales.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.eltavex.canales.data.AirSignal

/** An air signal's page shown in the app, full screen; Back closes it. */
@Composable
fun AirSignalBrowser(signal: AirSignal, onClose: () -> Unit) {
    // Without the platform width the dialog fills the screen.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // Lets the page's media start without a tap.
                    settings.mediaPlaybackRequiresUserGesture = false
                    webViewClient = WebViewClient()
                    // Loaded once when the view is created; recomposing with another signal does
                    // not reload.
                    loadUrl(signal.url)
                }
            },
            onRelease = { it.destroy() },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
