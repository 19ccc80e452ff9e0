/*
 * Holds a serializable promo entry whose title and subtitle are looked up by language tag, falling
 * back to the default text when no translation exists.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class Promo(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val titleI18n: Map<String, String> = emptyMap(),
    val subtitleI18n: Map<String, String> = emptyMap(),
    val imageUrl: String? = null,
    val provider: String? = null,
    val link: String? = null,
    val countries: List<String>? = null,
    val sponsored: Boolean = false,
    val posterUrl: String? = null,
) {
    /**
     * A language tag missing from titleI18n returns the plain title.
     */
    fun title(language: AppLanguage): String = titleI18n[language.tag] ?: title
    /**
     * The result is null when there is no translation and no default subtitle.
     */
    fun subtitle(language: AppLanguage): String? = subtitleI18n[language.tag] ?: subtitle
}
