/*
 * Adapts a per-Provider content type function to the grid's index-based form by looking up
 * items[index].
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Provider

class ProviderGridContentType(
  private val contentType: Function1<Provider, Any?>,
  private val items: List<Provider>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
