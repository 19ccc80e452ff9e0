/*
 * Asks the repository to install a downloaded APK for this activity. If the call throws, the
 * update state becomes Failed with a localized start-error message and an update_error event is
 * tracked.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState

import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.ui.UpdateState

import java.io.File

suspend fun MainActivity.installUpdate(
    repository: UpdateRepository,
    apk: File,
    updateState: MutableState<UpdateState>
) {
    runCatching { repository.install(apk, this) }
        .onFailure { e ->
            updateState.value =
                UpdateState.Failed(getString(R.string.update_error_start))
            // The error value comes from e.message, which can be null.
            Analytics.track(
                "update_error",
                props = mapOf("stage" to "install", "error" to e.message)
            )
        }
}
