/*
 * Icon slot content for a provider card. It delegates to RemoteAppIcon for the provider, and its
 * trace key matches the key ProviderGridItem gives to rememberComposableLambda.
 */
package com.eltavex.canales.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.eltavex.canales.data.Provider

internal class RemoteAppIconContent(
  private val provider: Provider,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    sourceInformation(composer, "C187@9645L23:LiveAppsScreen.kt#lo7tl7")
    // When the low two bits of changed equal 2, the body is skipped and the last drawn icon is
    // kept.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1451059413, changed, -1, "com.eltavex.canales.ui.LiveAppsPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LiveAppsScreen.kt:187)")
      }
      RemoteAppIcon(provider)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
