/*
 * Draws the icon slot of a live app card from an already loaded AppIcon. A banner icon is cropped
 * to fill the card, any other icon is drawn at 72 dp, and a null icon falls back to the provider
 * name through LiveAppName. Redrawing is skipped when the caller marks the inputs as unchanged.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

internal class LiveAppIconContent(
  private val icon: AppIcon?,
  private val app: LiveApp,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    sourceInformation(composer, "C:LiveAppsScreen.kt#lo7tl7")
    // The body is skipped only when the low two bits of changed equal 2, meaning the inputs are
    // unchanged and the force bit is clear.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(811898756, changed, -1, "com.eltavex.canales.ui.LiveAppsPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LiveAppsScreen.kt:142)")
      }
      // Each branch opens its own group key, so moving between banner, sized and text output
      // replaces the previous branch's content instead of reusing it.
      if (icon != null && icon.banner) {
        // Banner icons fill the card
        composer.startReplaceGroup(-1979805441)
        sourceInformation(composer, "144@7212L127")
        Image(
            bitmap = icon.bitmap,
            contentDescription = app.provider.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        composer.endReplaceGroup()
      } else if (icon != null) {
        composer.startReplaceGroup(-1449332801)
        sourceInformation(composer, "145@7376L91")
        Image(
            bitmap = icon.bitmap,
            contentDescription = app.provider.name,
            modifier = Modifier.size(72.dp),
        )
        composer.endReplaceGroup()
      } else {
        // No installed icon: show the provider name instead
        composer.startReplaceGroup(-1449329022)
        sourceInformation(composer, "146@7496L30")
        LiveAppName(app.provider.name)
        composer.endReplaceGroup()
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
