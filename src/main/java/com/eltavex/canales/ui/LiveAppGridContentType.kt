/*
 * Maps a grid index to the content type of the LiveApp found at items[index].
 */
package com.eltavex.canales.ui

class LiveAppGridContentType(
  private val contentType: Function1<LiveApp, Any?>,
  private val items: List<LiveApp>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
