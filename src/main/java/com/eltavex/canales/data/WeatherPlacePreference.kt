package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences

/** Guarda el país/estado de EE. UU. cuyo clima se quiere consultar. */
class WeatherPlacePreference(context: Context) {
    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /** País o estado elegido por el usuario, vacío si aún no ha elegido. */
    fun get(): String = prefs.getString(KEY, "").orEmpty()

    /**
     * apply() saves in the background, but get() returns the new value at once.
     */
    fun set(area: String) = prefs.edit().putString(KEY, area).apply()

    private companion object {
        const val KEY = "weather_area"
    }
}
