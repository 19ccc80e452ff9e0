package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.eltavex.canales.data.AssistantDay
import com.eltavex.canales.data.weatherEmoji
import java.text.SimpleDateFormat

// Una tarjeta por día del pronóstico; si la fecha no se puede parsear se muestra tal cual.
internal fun LazyListScope.weatherCardItems(
    days: List<AssistantDay>,
    label: SimpleDateFormat,
    source: SimpleDateFormat,
) {
    // Night symbols share the day emoji because the "_night" suffix is stripped before lookup; a
    // null symbol is passed on as null.
    items(days) { d ->
        val dayLabel = runCatching { label.format(source.parse(d.date)!!) }.getOrDefault(d.date)
        WeatherCard(
            dayLabel,
            weatherEmoji(d.symbol?.removeSuffix("_night")),
            "${d.max}° / ${d.min}°",
            Brand.SurfaceHigh,
        )
    }
}
