package com.eltavex.canales.ui

internal class WeatherItemsContentType(private val contentType: (item: DailyForecast) -> Any?, private val items: List<DailyForecast>):
    (Int) -> Any? {
  /**
   * Looks up the item at index and asks contentType for its type.
   */
  override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
