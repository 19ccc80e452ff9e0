/*
 * Keeps the viewer's country in memory and mirrors it to private SharedPreferences, so update only
 * persists after init has run.
 */
package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences

/**
 * País del espectador. Se guarda en las preferencias para tenerlo
 * disponible desde el arranque.
 */
object ViewerRegion {

    @Volatile
    var country: String? = null
        private set

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Repeat calls return early, so the first context wins and the stored value loads once.
        if (prefs != null) return
        prefs = context.applicationContext
            .getSharedPreferences("canales", Context.MODE_PRIVATE)
        country = prefs?.getString("viewer_country", null)
    }

    fun update(code: String?) {
        if (code.isNullOrBlank()) return
        country = code.uppercase()
        prefs?.edit()?.putString("viewer_country", country)?.apply()
    }
}
