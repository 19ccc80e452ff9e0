/*
 * Turns the latest installer outcome into an on-screen failure message and an analytics event,
 * then clears the shared result so it is reported once. Both cancellations and failures set
 * UpdateState.Failed, and failures choose their text by reason.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.InstallEvents
import com.eltavex.canales.data.InstallResult
import com.eltavex.canales.ui.UpdateState

/** Muestra el resultado de la instalación (cancelación o fallo) en la pantalla. */
suspend fun MainActivity.showInstallResult(
    installResult: State<InstallResult?>,
    updateState: MutableState<UpdateState>
) {
    // A null result means there is nothing to report, so the function returns early without
    // clearing the shared value.
    when (val r = installResult.value ?: return) {
        is InstallResult.Cancelled -> {
            updateState.value = UpdateState.Failed(getString(R.string.update_cancelled))
            Analytics.track(
                "update_cancelled",
                props = mapOf("detail" to r.detail)
            )
            Analytics.flush()
        }

        is InstallResult.Failed -> {
            // The app name is only used to format the signature message.
            val app = getString(R.string.app_name)
            val text = when (r.reason) {
                InstallResult.Failed.Reason.SIGNATURE ->
                    getString(R.string.update_error_signature, app)

                InstallResult.Failed.Reason.STORAGE ->
                    getString(R.string.update_error_storage)

                InstallResult.Failed.Reason.INSTALLER_UNAVAILABLE ->
                    getString(R.string.update_error_installer)

                InstallResult.Failed.Reason.OTHER ->
                    getString(R.string.update_error_generic)
                        .let { if (r.detail.isNotEmpty()) "$it (${r.detail})" else it }
            }
            updateState.value = UpdateState.Failed(text)
            Analytics.track(
                "update_error",
                props = mapOf(
                    "stage" to "installer",
                    "status" to r.status,
                    "reason" to r.reason.name,
                    "detail" to r.detail
                )
            )
            Analytics.flush()
        }
    }
    // Clears the shared installer result once either outcome has been reported.
    InstallEvents.results.value = null
}
