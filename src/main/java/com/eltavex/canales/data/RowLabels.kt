package com.eltavex.canales.data

/** Display labels for the generated rows. */
data class RowLabels(
    val favorites: String,
    val newsSpanish: String,
    val newsOther: String,
    val localNews: (String) -> String,
    val localNewsIn: (String, String) -> String = { _, type_ -> localNews(type_) },
    val language: String = "es",
)
