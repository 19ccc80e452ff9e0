package com.eltavex.canales.ui

import android.database.ContentObserver
import android.os.Handler
import androidx.compose.runtime.MutableState

/** Bumps [listChanges] each time the observed channel list changes. */
internal class AirListObserver(
    private val listChanges: MutableState<Int>,
    handler: Handler?,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        // Only the change matters, not the count; readers of the state recompose.
        listChanges.value = listChanges.value + 1
    }
}
