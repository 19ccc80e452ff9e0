/*
 * Polls the weather for the current area without end and updates the shared weather state on each
 * successful fetch.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.WeatherReport
import com.eltavex.canales.data.WeatherRepository
import kotlinx.coroutines.delay

internal suspend fun weatherLoop(
    weatherRepository: WeatherRepository,
    weatherArea: MutableState<String>,
    weather: MutableState<WeatherReport?>,
) {
    // The loop has no exit. It stops only when the calling coroutine is cancelled, which delay
    // observes.
    while (true) {
        // The area is read on every pass, so a changed area applies at the next refresh. A null
        // fetch keeps the previous report.
        weatherRepository.fetch(getWeatherArea(weatherArea))?.let { setWeather(weather, it) }
        // Refresh every 20 minutes
        delay(20 * 60_000L)
    }
}
