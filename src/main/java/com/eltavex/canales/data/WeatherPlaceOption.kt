package com.eltavex.canales.data

/** Opción del selector de clima: un país o un estado de EE. UU. */
data class WeatherPlaceOption(val area: String, val label: String)
