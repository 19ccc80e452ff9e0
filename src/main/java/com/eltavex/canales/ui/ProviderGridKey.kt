/*
 * Maps a grid index to the key of the Provider at items[index].
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Provider

class ProviderGridKey(
  private val key: Function1<Provider, Any>,
  private val items: List<Provider>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
