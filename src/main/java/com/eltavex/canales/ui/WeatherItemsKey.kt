package com.eltavex.canales.ui

internal class WeatherItemsKey(private val key: (item: DailyForecast) -> Any, private val items: List<DailyForecast>):
    (Int) -> Any? {
  /**
   * Maps a list index to its item's key; an index outside items throws.
   */
  override operator fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
