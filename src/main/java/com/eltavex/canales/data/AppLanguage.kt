/*
 * Lists the supported languages with tags and labels, and resolves the app language from the
 * system's first locale.
 */
package com.eltavex.canales.data

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

enum class AppLanguage(val tag: String, val label: String) {
    ES("es", "Español"),
    EN("en", "English"),
    PT("pt", "Português");

    val locale: Locale get() = Locale(tag)

    companion object {
        fun fromTag(tag: String?): AppLanguage? = entries.find { it.tag == tag }

        /** Idioma según el del sistema; fallback English. */
        fun current(context: Context): AppLanguage {
            val locales = ConfigurationCompat.getLocales(context.resources.configuration)
            // Matches only the language code, so pt-BR gives PT; other languages give EN.
            return fromTag(locales[0]?.language) ?: EN
        }
    }
}
