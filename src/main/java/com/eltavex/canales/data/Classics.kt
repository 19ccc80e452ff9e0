package com.eltavex.canales.data

// Texto del contenido según el idioma de la app: usa la traducción (titles/descriptions/licenses)
// y, si una película no la trae, el texto por defecto.
fun Classic.title(language: AppLanguage) = titles[language.tag] ?: title
fun Classic.description(language: AppLanguage) = descriptions[language.tag] ?: description
/**
 * Each field falls back separately, so one movie may mix languages.
 */
fun Classic.license(language: AppLanguage) = licenses[language.tag] ?: license

// Agrupadas por tema (género), en el orden de classicGenres del catálogo. Cada fila lleva el
// id del género más el título traducido al idioma de la app. Los géneros sin películas no
// generan fila, y las películas cuyo género no coincide con ninguno no aparecen.
fun Catalog.classicRows(language: AppLanguage): List<ClassicRow> =
    classicGenres.mapNotNull { g ->
        val movies = classics.filter { it.genre == g.id }
        // A movie joins only the row whose id equals its genre; a genre id repeated in
        // classicGenres would produce a duplicate row.
        if (movies.isEmpty()) null else ClassicRow(
            id = g.id,
            title = "${g.icon}  ${g.titles[language.tag] ?: g.title}",
            items = movies
        )
    }
