@file:JvmName("AirChannelsKt")

package com.eltavex.canales.data

/**
 * Interruptor de la vía de emisión virtual. Apagada.
 */
const val VIRTUAL_AIR_ENABLED = false

/**
 * Categoría de los canales que corresponden a la señal de TV al aire.
 */
const val TV_CATEGORY = "tv"

/**
 * Países con señal al aire: la unión de los países de las señales al aire y de los
 * canales de la categoría "tv", sin repetir.
 */
fun Catalog.airCountries(): List<String> =
    airSignals.map { it.country }.plus(channels.filter { it.category == TV_CATEGORY }.map { it.country }).distinct()
