/*
 * Click action for a live app card. It opens the live link or the app through ProviderLauncher and
 * records which of the two succeeded.
 */
package com.eltavex.canales.ui

import android.content.Context

internal class LiveAppOpenAction(
  private val app: LiveApp,
  private val context: Context,
  private val country: String,
) : Function0<Unit> {
  override fun invoke() {
    val liveUrl = app.provider.liveUrl
    // Prefer the live deep link, fall back to launching the app
    val target = if (liveUrl != null && ProviderLauncher.openLink(context, app.packageName, liveUrl)) {
        "live"
    } else if (ProviderLauncher.openApp(context, app.packageName)) {
        "app"
    } else {
        null
    }
	// Nothing is tracked when both launch attempts fail.
	if (target != null) {
        track(country, app.provider, target)
    }
  }
}
