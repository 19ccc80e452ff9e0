/*
 * Holds a serialized release and derives whether it is newer, whether it is required, and its note
 * lines per language.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class AppRelease(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val sizeBytes: Long = 0,
    val notes: String = "",
    val notesI18n: Map<String, String> = emptyMap(),
    val minVersionCode: Int = 0,
    // Código corto para Downloader.
    val downloaderCode: String? = null,
    // Link directo de descarga.
    val downloadUrl: String? = null
) {
    // 39 es el versionCode de la app instalada.
    val isNewer: Boolean get() = versionCode > 39
    /**
     * E.g. versionCode 41 with minVersionCode 40 is required; with minVersionCode 39 it is
     * optional.
     */
    val isRequired: Boolean get() = isNewer && 39 < minVersionCode

    /**
     * Uses the language's notes unless they are missing or blank, then plain notes; lines are
     * trimmed and blank ones dropped.
     */
    fun noteLines(language: AppLanguage): List<String> =
        (notesI18n[language.tag]?.takeIf { it.isNotBlank() } ?: notes)
            .lines().map { it.trim() }.filter { it.isNotEmpty() }
}
