/*
 * Robolectric tests for the market and watch-country preferences, which pick one entry from the
 * offered list by stars first, then the stored choice, then defaults.
 */
package com.eltavex.canales.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun marketPrefersAStarredAreaThenTheChoiceThenItsStateThenTheDefaults() {
        val store = MarketPreference(context)
        // With nothing stored, NY wins when offered, otherwise Miami.
        assertEquals("NY", store.get(listOf("Miami", "NY")))
        assertEquals("Miami", store.get(listOf("Miami", "TX")))
        store.set("New York")
        // A stored market name resolves to its state through the given map.
        assertEquals("NY", store.get(listOf("Miami", "NY", "TX"), mapOf("New York" to "NY")))
        store.set("TX")
        assertEquals("TX", store.get(listOf("Miami", "NY", "TX")))
        store.toggleFavorite("Miami")
        assertEquals("Miami", store.get(listOf("Miami", "NY", "TX")))
        // Only the two most recent stars stay.
        store.toggleFavorite("NY")
        // Starring TX after Miami and NY drops Miami; starring NY again removes it.
        assertEquals(listOf("NY", "TX"), store.toggleFavorite("TX"))
        assertEquals(listOf("TX"), store.toggleFavorite("NY"))
    }

    @Test
    fun watchCountryPrefersAStarThenTheChoiceThenTheDeviceThenChile() {
        // The device locale is set to Argentina so AR is the device country.
        Locale.setDefault(Locale("es", "AR"))
        val store = WatchCountryPreference(context)
        // CL is picked when offered and AR is not; with neither, the first entry, MX.
        assertEquals("CL", store.get(listOf("MX", "CL")))
        assertEquals("MX", store.get(listOf("MX", "PE")))
        assertEquals("AR", store.get(listOf("MX", "AR")))
        store.set("MX")
        assertEquals("MX", store.get(listOf("MX", "AR")))
        store.toggleFavorite("PE")
        // A star wins while offered; otherwise the stored MX applies.
        assertEquals("PE", store.get(listOf("MX", "PE")))
        assertEquals("MX", store.get(listOf("MX", "AR")))
    }
}
