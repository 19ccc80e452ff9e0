package com.eltavex.canales.data

import android.content.Context
import android.content.res.Configuration
import androidx.core.content.edit
import java.util.Locale

/** The interface language, independent from the device locale. */
object LanguagePreference {
    /**
     * This shares the "canales" file with MarketPreference, so keys there must stay distinct.
     */
    private const val KEY = "language"

    /** The saved language, or null to follow the device locale. */
    fun get(context: Context): AppLanguage? =
        AppLanguage.fromTag(context.getSharedPreferences("canales", Context.MODE_PRIVATE).getString(KEY, null))

    fun set(context: Context, language: AppLanguage) {
        context.getSharedPreferences("canales", Context.MODE_PRIVATE).edit { putString(KEY, language.tag) }
    }

    /**
     * The configuration applying the saved language, or null when we should
     * follow the device locale. Also makes that locale the JVM default.
     */
    fun overrideConfiguration(context: Context): Configuration? {
        // No saved language means the system configuration is left as is.
        val language = get(context) ?: return null
        // Keeps the device's country and swaps only the language.
        val locale = Locale(language.tag, Locale.getDefault().country)
        // JVM-wide, so Locale-default formatting and collation follow the chosen language too.
        Locale.setDefault(locale)
        return Configuration().apply {
            // 0 leaves the font scale undefined, so the system's value is kept.
            fontScale = 0f
            setLocale(locale)
        }
    }
}
