/*
 * Ignores the given sport event and always returns null, whatever event is passed.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

internal object SearchEventNullLambda : Function1<SportEvent, Nothing?> {
  override fun invoke(event: SportEvent): Nothing? = null
}
