/*
 * Checks the update state, the install permission and the downloaded APK in that order. When all
 * three hold, it records an analytics event and starts installUpdate with the activity and scope.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.ui.UpdateState
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Resumes a pending install once the user has granted the install permission
private fun updatePermissionCheck(
    updateRepository: UpdateRepository,
    updateState: MutableState<UpdateState?>,
    downloadedApk: MutableState<File?>,
    scope: CoroutineScope,
    activity: MainActivity,
) {
    // Any state other than NeedsPermission means no install is waiting. Without permission the
    // state stays NeedsPermission, so a later call can retry.
    if (updateState.value !is UpdateState.NeedsPermission || !updateRepository.canInstall()) return
    Analytics.track("update_permission_granted")
    // The analytics event has already been sent at this point, so a missing APK still logs a grant
    // but installs nothing.
    val apk = downloadedApk.value ?: return
    installUpdate(updateRepository, scope, updateState, activity, apk)
}
