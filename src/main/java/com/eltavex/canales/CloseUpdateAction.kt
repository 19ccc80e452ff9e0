/*
 * Builds a no-argument callback that runs closeUpdate with the captured job, visibility and state,
 * so a UI handler can trigger it later.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.ui.UpdateState
import kotlinx.coroutines.Job

private fun closeUpdateAction(
    updateJob: MutableState<Job?>,
    updateVisible: MutableState<Boolean>,
    updateState: MutableState<UpdateState>,
): () -> Unit = {
    closeUpdate(updateJob, updateVisible, updateState)
}
