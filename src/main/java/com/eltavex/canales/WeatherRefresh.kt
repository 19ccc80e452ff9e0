/*
 * Ties the endless weather loop to the lifecycle, so weather is fetched only while the lifecycle
 * is at least STARTED.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.eltavex.canales.data.WeatherReport
import com.eltavex.canales.data.WeatherRepository

private suspend fun weatherRefresh(
    lifecycle: Lifecycle,
    weatherRepository: WeatherRepository,
    weatherArea: MutableState<String>,
    weather: MutableState<WeatherReport?>,
) {
    // Each return to STARTED restarts weatherLoop, so a fetch runs at once instead of waiting out
    // the rest of the 20-minute delay.
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        weatherLoop(weatherRepository, weatherArea, weather)
    }
}
