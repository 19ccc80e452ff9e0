/*
 * Renders one provider cell of a lazy grid. It picks the Provider at the given index, remembers a
 * ProviderOpenAction for clicks, and shows a LiveAppCard tinted with the provider's colour,
 * labelled free or paid, with a RemoteAppIconContent icon. The isTv flag and the shared offerState
 * are handed to the action, which on TV writes the tapped provider into that state.
 */
package com.eltavex.canales.ui

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import com.eltavex.canales.R
import com.eltavex.canales.data.Provider

class ProviderGridItem(
  private val items: List<Provider>,
  private val country: String,
  private val context: Context,
  private val isTv: Boolean,
  private val offerState: MutableState<Provider?>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
  override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
    sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
    var dirty = changed
    if ((changed and 6) == 0) {
      dirty = changed or (if (composer.changed(scope)) 4 else 2)
    }
	if ((changed and 48) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
	// This uses the same skip rule as the live app cell. With changed 0 and unchanged arguments,
	// dirty is 18, which does not equal 146, so the body runs.
	if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1117249557, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
      }
      val provider = items.get(index)
      composer.startReplaceGroup(841575968)
      sourceInformation(composer, "CN(provider)*168@8525L792,184@9419L87,187@9643L27,182@9334L336:LiveAppsScreen.kt#lo7tl7")
      sourceInformationMarkerStart(composer, -804136393, "CC(remember):LiveAppsScreen.kt#9igjgp")
      // The remembered action is replaced only when provider, country or context differ from the
      // last run.
      val invalid = composer.changedInstance(provider) or composer.changed(country) or composer.changedInstance(
          context)
      var onClick = composer.rememberedValue()
      if (invalid || onClick === Composer.Empty) {
        onClick = ProviderOpenAction(isTv, provider, context, offerState, country)
        composer.updateRememberedValue(onClick)
	  }
      sourceInformationMarkerEnd(composer)
      // The icon lambda key 1451059413 is the same number RemoteAppIconContent passes to its trace
      // event.
      LiveAppCard(
          name = provider.name,
          status = stringResource(if (provider.free) R.string.live_apps_free else R.string.live_apps_paid),
          onClick = onClick as Function0<Unit>,
          tint = parseColor(provider.color).copy(alpha = 0.45f),
          icon = rememberComposableLambda(
              1451059413,
              true,
              RemoteAppIconContent(provider),
              ),
          )
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
	  }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
