package com.eltavex.canales.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Stops observing the channel list when the effect leaves the composition. */
internal class AirObserverDisposable(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val observer: AirListObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Any failure while unregistering is swallowed, so leaving the composition never throws.
        runCatching { context.contentResolver.unregisterContentObserver(observer) }
    }
}
