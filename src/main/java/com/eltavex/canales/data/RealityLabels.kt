/*
 * Groups three strings into one immutable value with value-based equality and copying.
 */
package com.eltavex.canales.data

data class RealityLabels(
    val on: String,
    val soon: String,
    val label: String,
)
