package com.eltavex.canales.data

import android.content.Context
import java.util.UUID

/** Preferencias locales del asistente: solo de este equipo. */
class AssistantProfile(context: Context) {
    /**
     * Private to this app; storing a null value, such as an empty nickname, removes that key.
     */
    private val prefs = context.getSharedPreferences("assistant", Context.MODE_PRIVATE)

    /** Apodo del usuario, recortado a NICKNAME_MAX; null si está vacío o aún no se ha elegido. */
    var nickname: String?
        get() = prefs.getString("nickname", null)
        set(value) = prefs.edit()
            .putString("nickname", value?.trim()?.take(NICKNAME_MAX)?.ifEmpty { null })
            .apply()

    /** "°C" / "°F", o null si aún no se ha elegido. */
    var temperatureUnit: String?
        get() = prefs.getString("temperature_unit", null)
        set(value) = prefs.edit().putString("temperature_unit", value).apply()

    /** Id aleatorio de este equipo, creado y guardado la primera vez que se pide. */
    val deviceId: String
        get() = prefs.getString("device", null) ?: UUID.randomUUID().toString().also {
            // Saved on first read so later reads return the same id until app data is cleared.
            prefs.edit().putString("device", it).apply()
        }
}
