/*
 * Builds a Pill for the sports event at the given index. The Pill shows the match label, then the
 * competition and start time, and clicking it opens that event.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.startMillis

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class EventPillItemContent(private val items: List<SportEvent>, private val onOpenEvent: (SportEvent) -> Unit):
    @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope, index: Int) {
    val event = items.get(index)
    // Unconfirmed times format only the date, so no clock time is shown.
    val fmt = if (event.timeConfirmed) "EEE d MMM \u00b7 HH:mm" else "EEE d MMM"
    val dateTime = SimpleDateFormat(fmt, Locale.getDefault()).format(Date(event.startMillis))
    // Starts-in text is added only for confirmed times, and only when startsInLabel returns
    // non-null.
    val startsIn = if (event.timeConfirmed) startsInLabel(event.startMillis) else null
    val whenStr = if (startsIn != null)
      "$dateTime \u00b7 $startsIn" else dateTime
    // An empty away side shows home alone, without the dash.
    val matchLabel = if (event.away.isEmpty())
      event.home else "${event.home} \u2013 ${event.away}"
    val text = "\uD83C\uDFC6  $matchLabel\n${event.competition} \u00b7 $whenStr"
    Pill(text = text, onClick = { onOpenEvent(event) })
  }
}
