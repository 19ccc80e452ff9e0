/*
 * When disposed, sets the activity back to landscape orientation. A null activity leaves the
 * orientation unchanged.
 */
package com.eltavex.canales.ui

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.compose.runtime.DisposableEffectResult

class VerticalPlayerOrientationReset(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
