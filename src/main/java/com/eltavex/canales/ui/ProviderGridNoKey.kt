/*
 * Key function that ignores the Provider and yields null for every item.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Provider

object ProviderGridNoKey : Function1<Provider, Void?> {
  override fun invoke(item: Provider): Nothing? = null
}
