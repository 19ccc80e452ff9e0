/*
 * Click action for a provider card. On TV it puts the provider into offerState. Elsewhere it tries
 * the signup web page, then the store, then the web page again, and tracks whichever channel
 * opened.
 */
package com.eltavex.canales.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.eltavex.canales.data.Provider
import com.eltavex.canales.data.getSignupUrl

internal class ProviderOpenAction(
  private val isTv: Boolean,
  private val provider: Provider,
  private val context: Context,
  private val offerState: MutableState<Provider?>,
  private val country: String,
) : Function0<Unit> {
  override fun invoke() {
	if (this.isTv) {
      // On TV the offer is shown in the app instead of opening a browser or store
      this.offerState.value = this.provider
      track(this.country, this.provider, "offer")
    } else if (this.provider.affiliateUrl != null && ProviderLauncher.openWeb(
            this.context,
            getSignupUrl(this.provider))) {
         // This is reached only when affiliateUrl is set and the signup page opened.
         track(this.country, this.provider, "web")
      } else if (ProviderLauncher.openStore(this.context, this.provider)) {
        track(this.country, this.provider, "store")
	    } else {
        // Without an affiliateUrl, the web page is tried only after the store fails; with one, it
        // is tried a second time here.
        if (ProviderLauncher.openWeb(this.context, getSignupUrl(this.provider))) {
            track(this.country, this.provider, "web")
        }
      }
  }
}
