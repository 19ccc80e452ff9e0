/*
 * Key function that ignores the LiveApp and yields null for every item.
 */
package com.eltavex.canales.ui

object LiveAppGridNoKey : Function1<LiveApp, Void?> {
  override fun invoke(item: LiveApp): Nothing? = null
}
