package com.eltavex.canales.data

/** Temperatura lista para mostrar: °F para Estados Unidos, °C en el resto de países. */
fun WeatherReport.temperatureText(): String =
    if (place.country == "US") {
        // Rounds to whole degrees: 21.5 gives 70.7, shown as "71°F".
        val f = Math.round(temperatureC * 9.0 / 5.0 + 32.0)
        "$f°F"
    } else "$temperatureC°C"

/** Emoji que representa el símbolo de estado del tiempo. */
fun weatherEmoji(symbol: String?): String {
    val s = symbol.orEmpty()
    val night = s.endsWith("_night")
    return when {
        s.startsWith("clearsky") || s.startsWith("fair") -> if (night) "🌙" else "☀️"
        s.startsWith("partlycloudy") -> if (night) "☁️" else "⛅"
        s.startsWith("cloudy") -> "☁️"
        s.startsWith("fog") -> "🌫️"
        // Checked before "rain", so a symbol naming both gets the storm emoji; a null symbol ends
        // as 🌡️.
        s.contains("thunder") -> "⛈️"
        s.contains("snow") || s.contains("sleet") -> "🌨️"
        s.contains("rain") -> "🌧️"
        else -> "🌡️"
    }
}

/** Países y estados de EE. UU. seleccionables para ver su clima. */
fun weatherPlaceOptions(catalog: Catalog, language: AppLanguage): List<WeatherPlaceOption> {
    val countries = catalog.countries
        .filter { it.code != "*" && it.code != "US" }
        .map { c -> WeatherPlaceOption(c.code, "${c.flag}  ${c.titles[language.tag] ?: c.title}") }
    // US is replaced by its states, which are sorted by label and listed after the countries.
    val states = US_STATE_CODES
        .map { code -> WeatherPlaceOption(code, "🇺🇸  ${usStateName(code, language) ?: code}") }
        .sortedBy { it.label.lowercase() }
    return countries + states
}
