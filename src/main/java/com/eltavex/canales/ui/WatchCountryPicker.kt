/*
 * Renders one chip per country in a row and reports the chosen country code upward. Selection is
 * worked out from the current code alone, with no state kept here, so the marked chip changes only
 * when the caller passes a new current code.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.tv.material3.FilterChip
import androidx.tv.material3.Text
import androidx.compose.ui.unit.dp
import com.eltavex.canales.data.Country

/** The viewer's watch country: one flag chip per country, the [current] one selected. */
@Composable
fun WatchCountryPicker(countries: List<Country>, current: String, onChange: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        countries.forEach { country ->
            FilterChip(
                selected = country.code == current,
                onClick = { onChange(country.code) },
                modifier = Modifier.onTap { onChange(country.code) },
            ) { Text(country.flag) }
        }
    }
}
