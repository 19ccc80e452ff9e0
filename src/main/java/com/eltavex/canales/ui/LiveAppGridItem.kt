/*
 * Renders one cell of a lazy grid of live apps. Given the cell index, it takes that LiveApp from
 * items, remembers a click action and the installed icon, and shows them in a LiveAppCard. The
 * change bits gathered in dirty decide whether the cell is composed again or its previous output
 * is kept. The card's icon slot is a LiveAppIconContent built from the remembered icon.
 */
package com.eltavex.canales.ui

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import com.eltavex.canales.R

class LiveAppGridItem(
  private val items: List<LiveApp>,
  private val context: Context,
  private val country: String,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
  override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
    sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
    var dirty = changed
    // Bits 1-2 (mask 6) of changed describe scope, and bits 4-5 (mask 48) describe index. When the
    // caller leaves them at 0, the composer is asked, which sets 4 or 32 for a changed value and 2
    // or 16 for an unchanged one.
    if ((changed and 6) == 0) {
      dirty = changed or (if (composer.changed(scope)) 4 else 2)
    }
    if ((changed and 48) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // The body runs unless the masked bits equal 146 with force bit 1 clear. For example, changed
    // 0 with both arguments unchanged gives dirty 18; 18 and 147 is 18, not 146, so the body runs.
    // A caller passing 146 skips both checks, and the body can be skipped.
    if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1117249557, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
      }
      // items.get throws if index lies outside the list, so the grid's item count has to match
      // items.
      val app = items.get(index)
      composer.startReplaceGroup(1103388194)
      sourceInformation(composer, "CN(app)*127@6282L407,136@6713L80,139@6887L114,141@7049L509,137@6806L752:LiveAppsScreen.kt#lo7tl7")
      sourceInformationMarkerStart(composer, 1698160625, "CC(remember):LiveAppsScreen.kt#9igjgp")
      // The click action is rebuilt only when app, context or country differ from the last
      // composition; otherwise the remembered instance is reused.
      val invalid = composer.changedInstance(app) or composer.changedInstance(context) or composer.changed(country)
      var onClick = composer.rememberedValue()
      if (invalid || onClick === Composer.Empty) {
        onClick = LiveAppOpenAction(app, context, country)
        composer.updateRememberedValue(onClick)
      }
      sourceInformationMarkerEnd(composer)
      val packageName = app.packageName
      // The installed app icon is looked up once per package
      sourceInformationMarkerStart(composer, 1698174090, "CC(remember):LiveAppsScreen.kt#9igjgp")
      val packageChanged = composer.changed(packageName)
      var icon = composer.rememberedValue()
      if (packageChanged || icon === Composer.Empty) {
        // Only packageName is checked here, so a change of context alone keeps the previously
        // loaded icon.
        icon = ProviderLauncher.appIcon(context, app.packageName)
        composer.updateRememberedValue(icon)
      }
      sourceInformationMarkerEnd(composer)
      // The status text follows LiveAppOpenAction: a non-null liveUrl means a click tries the live
      // link before the app.
      LiveAppCard(
        name = app.provider.name,
        status = stringResource(if (app.provider.liveUrl != null) R.string.live_apps_opens_guide else R.string.live_apps_opens_app),
        onClick = onClick as Function0<Unit>,
        icon = rememberComposableLambda(
            811898756,
            true,
            LiveAppIconContent(icon as AppIcon?, app),
        ),
      )
      // This closes the group opened before the remember calls; the start and end calls must stay
      // paired on this path.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
