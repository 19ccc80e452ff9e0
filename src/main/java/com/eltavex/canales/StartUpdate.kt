/*
 * Downloads the given release, reports progress into the update state, then stores the file and
 * hands it to installUpdate. Any other exception becomes a Failed state with a checksum-specific
 * or generic message, plus an analytics event.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppRelease
import com.eltavex.canales.data.UpdateException
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.ui.UpdateState
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

private suspend fun startUpdate(
    updateRepository: UpdateRepository,
    target: AppRelease,
    activity: MainActivity,
    updateStateDelegate: MutableState<UpdateState>,
    downloadedApkDelegate: MutableState<File?>,
    scope: CoroutineScope
) {
    try {
        // Each progress report replaces the state with a new Downloading value.
        val apk = updateRepository.download(target) {
            updateStateDelegate.value = UpdateState.Downloading(it)
        }
        downloadedApkDelegate.value = apk
        installUpdate(updateRepository, scope, updateStateDelegate, activity, apk)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled coroutine ends instead of being shown as a
        // failed download.
        throw e
    } catch (e: Exception) {
        updateStateDelegate.value = UpdateState.Failed(
            activity.getString(
                if ((e as? UpdateException)?.reason == UpdateException.Reason.CHECKSUM) {
                    R.string.update_error_checksum
                } else {
                    R.string.update_error_download
                }
            )
        )
        Analytics.track("update_error", props = mapOf("stage" to "download", "error" to e.message))
    }
}
