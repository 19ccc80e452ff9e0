/*
 * Asks the update repository for the latest release and hands it to offerUpdate, along with the
 * release, update state, downloaded APK and visibility states.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.AppRelease
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.ui.UpdateState
import java.io.File

private suspend fun updateCheck(
    updateRepository: UpdateRepository,
    release: MutableState<AppRelease?>,
    updateState: MutableState<UpdateState?>,
    downloadedApk: MutableState<File?>,
    updateVisible: MutableState<Boolean>,
) {
    val latest = updateRepository.fetchLatest()
    // The fetch finishes before this call, so these states change only after the network call
    // returns.
    offerUpdate(release, updateState, downloadedApk, updateVisible, latest)
}
