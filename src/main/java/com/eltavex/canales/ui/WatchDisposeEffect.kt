package com.eltavex.canales.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Quita el observer del ciclo de vida y cierra la sesión de [WatchStats] al salir del
 * reproductor.
 */
internal class WatchDisposeEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val watch: MutableState<WatchStats?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so no lifecycle event arrives after the session ends;
        // with no session, end() is skipped.
        lifecycleOwner.lifecycle.removeObserver(observer)
        watch.value?.end()
    }
}
