package com.eltavex.canales.data

/** Una fila temática: categoría + identificador + películas que pertenecen a ella. */
data class ClassicRow(val id: String, val title: String, val items: List<Classic>)
