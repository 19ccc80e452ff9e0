package com.eltavex.canales.data

import java.text.Collator
import java.util.Locale

/**
 * Returns the catalog with its country and category titles swapped to the
 * requested language's translation, falling back to the original title when
 * none exists. Countries are sorted by title with the "*" entry last.
 */
fun Catalog.localized(language: AppLanguage): Catalog {
    // PRIMARY strength ignores case and accents, so such titles sort as equal.
    val collator = Collator.getInstance(Locale(language.tag)).apply {
        strength = Collator.PRIMARY
    }
    return copy(
        countries = countries
            .map { country -> country.copy(title = country.titles[language.tag] ?: country.title) }
            .sortedWith(
                compareBy<Country> { it.code == "*" }
                    .thenComparator { a, b -> collator.compare(a.title, b.title) },
            ),
        categories = categories.map { it.copy(title = it.titles[language.tag] ?: it.title) },
    )
}
