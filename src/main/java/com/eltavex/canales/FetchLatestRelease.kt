/*
 * Suspends to ask the update repository for the latest release, or null.
 */
package com.eltavex.canales

import com.eltavex.canales.data.AppRelease
import com.eltavex.canales.data.UpdateRepository

suspend fun fetchLatestRelease(repository: UpdateRepository): AppRelease? =
    repository.fetchLatest()
