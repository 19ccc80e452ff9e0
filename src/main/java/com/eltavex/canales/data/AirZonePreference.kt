package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/** Recuerda la zona (país) elegida para las señales por aire. */
class AirZonePreference(
    context: Context
) {

    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    init {
        // Runs before any get call, which reads ViewerRegion.country.
        ViewerRegion.init(context)
    }

    /** Tu zona elegida (ISO); si nunca elegiste, el país de la región, el del sistema o el primero disponible. */
    fun get(available: List<String>): String? =
        prefs.getString(KEY, null)?.takeIf { it in available }
            ?: ViewerRegion.country?.takeIf { it in available }
            ?: Locale.getDefault().country.takeIf { it in available }
            ?: available.firstOrNull()

    /** ¿Ya se eligió una zona? */
    val chosen: Boolean
        get() = prefs.contains(KEY)

    /**
     * Any code is stored as given; get ignores it and falls back whenever it is missing from the
     * available list.
     */
    fun set(code: String) {
        // apply updates memory at once, so chosen turns true immediately.
        prefs.edit().putString(KEY, code).apply()
    }

    private companion object {
        const val KEY = "air_country"
    }
}
