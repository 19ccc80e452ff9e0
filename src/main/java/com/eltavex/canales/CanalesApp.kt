/*
 * Application subclass whose onCreate hands itself to Analytics.init after the base Application
 * setup runs.
 */
package com.eltavex.canales

import android.app.Application
import com.eltavex.canales.data.Analytics

class CanalesApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Inicializar analytics.
        Analytics.init(this)
    }
}
