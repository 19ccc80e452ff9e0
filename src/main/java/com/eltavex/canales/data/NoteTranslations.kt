package com.eltavex.canales.data

import java.util.Locale

/**
 * Localizes Spanish notes before display. Each segment separated by ` · ` is
 * looked up in the table as a whole; failing that, each of its `, `-separated
 * parts is looked up on its own, and untranslated parts are kept trimmed.
 * Spanish or an empty table returns the note unchanged.
 */
object NoteTranslations {
    /** Spanish tag (lowercased lookup key) -> language tag -> translation. */
    @Volatile
    var table: Map<String, Map<String, String>> = emptyMap()

    fun translate(
        note: String,
        language: AppLanguage,
        table: Map<String, Map<String, String>> = this.table,
    ): String {
        if (language == AppLanguage.ES || table.isEmpty()) return note
        // A whole-segment match wins; the comma parts are looked up only when it fails, so a
        // phrase entry overrides its pieces.
        return note.split(" · ").joinToString(" · ") { segment ->
            val translated = translateLookup(table, language, segment) ?: segment
                .split(", ")
                .joinToString(", ") { piece -> translateLookup(table, language, piece) ?: piece.trim() }
            // Keep the capitalization of the original segment.
            if (segment.trim().firstOrNull()?.isUpperCase() == true) {
                translated.replaceFirstChar { it.uppercase() }
            } else {
                translated
            }
        }
    }

    /**
     * Locale.ROOT keeps the lowercased key independent of the device locale, so table keys must be
     * stored lowercase.
     */
    private fun translateLookup(
        table: Map<String, Map<String, String>>,
        language: AppLanguage,
        tag: String,
    ): String? = table[tag.trim().lowercase(Locale.ROOT)]?.get(language.tag)
}
