/*
 * Turns a grid index into the key of the LiveApp at items[index].
 */
package com.eltavex.canales.ui

class LiveAppGridKey(
  private val key: Function1<LiveApp, Any>,
  private val items: List<LiveApp>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
