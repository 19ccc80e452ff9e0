package com.eltavex.canales.ui

import android.content.Context
import com.eltavex.canales.data.AirChannels

/**
 * Whether this TV has an air tuner, has not granted access to its channels and has not
 * answered the offer yet.
 */
internal object AirOffer {
    private const val KEY = "air_offer_answered"

    private fun prefs(context: Context) =
        context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /**
     * All three must hold, so answering ends the offer even when permission was never granted.
     */
    fun pending(context: Context): Boolean =
        AirChannels.hasTuner(context) && !AirChannels.hasPermission(context) &&
            !prefs(context).getBoolean(KEY, false)

    /** Records that the offer was answered, so it is not pending any more. */
    fun answered(context: Context) {
        // Nothing here clears this, so pending stays false afterwards.
        prefs(context).edit().putBoolean(KEY, true).apply()
    }
}
