/*
 * Ignores the given title and always returns null, whatever title is passed.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal object SearchTitleNullLambda : Function1<TitleItem, Nothing?> {
  override fun invoke(title: TitleItem): Nothing? = null
}
