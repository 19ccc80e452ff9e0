/*
 * Describes an unsuccessful install outcome: cancelled with an optional detail, or failed with a
 * reason category, status and detail.
 */
package com.eltavex.canales.data

sealed interface InstallResult {
    data class Cancelled(val detail: String = "") : InstallResult

    data class Failed(
        val reason: Reason,
        val status: Int,
        val detail: String = "",
    ) : InstallResult {
        enum class Reason { INSTALLER_UNAVAILABLE, SIGNATURE, STORAGE, OTHER }
    }
}
