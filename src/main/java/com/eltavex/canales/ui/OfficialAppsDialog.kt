/*
 * Shows a full-screen dialog that lists a channel's official providers as buttons and, on a click,
 * opens the provider's installed app, a web page, or a QR panel. Whether the QR column appears
 * depends on one piece of shared state, qrProvider, which the click handlers set and the
 * right-hand column reads. Each outcome is reported through track with an action string. A
 * remembered FocusRequester is attached to the first button and asked for focus by an effect that
 * runs after the dialog is first composed.
 */
package com.eltavex.canales.ui

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.Provider
import kotlinx.coroutines.delay

/** Background of the dialog panel. */
private val PanelColor = Color(0xFF1B1B22)

/** Accent for the install-on-TV button. */
private val StoreColor = Color(0xFF3D4A5C)

/**
 * Official-apps dialog: lists the channel's official providers and lets the user
 * open the provider's own app, the browser, or a QR code.
 *
 * @param channel The channel whose official providers get listed.
 * @param onDismiss Called to close the dialog.
 */
@Composable
fun OfficialAppsDialog(
    channel: Channel,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // The device type is read once and kept for as long as the dialog stays in composition, so
    // later recompositions reuse the same answer.
    val isTvDevice = remember { isTv(context) }
    /** When non-null, the QR shown instead of launching that provider's site. */
    val qrProvider = remember { mutableStateOf<Provider?>(null) }
    // The same remembered instance links the first provider button, which carries it, and the
    // LaunchedEffect at the end, which requests focus through it.
    val firstOptionFocus = remember { FocusRequester() }

    // Turning off the platform default width lets the Box cover the whole screen for the dimmed
    // backdrop, while the panel below caps its own width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f)),
            contentAlignment = Alignment.Center,
        ) {
            // The chooser takes whatever width is left through weight(1f). At the 820dp cap,
            // padding leaves 756dp, and showing the 300dp QR column plus the 32dp gap leaves the
            // chooser 424dp.
            Row(
                modifier = Modifier
                    .widthIn(max = 820.dp)
                    .background(PanelColor, RoundedCornerShape(20.dp))
                    .padding(32.dp),
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Provider chooser (scrolls when there are many options).
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(channel.name, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.labelLarge)
                    Text(
                        stringResource(R.string.official_apps_title),
                        color = Color.White,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        stringResource(R.string.official_apps_subtitle),
                        color = Color.White.copy(alpha = 0.75f),
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    // On TV devices, providers with a TV app sort first.
                    val providers = if (isTvDevice) channel.officialApps.sortedBy { !it.tvApp }
                    else channel.officialApps
                    // sortedBy with key !tvApp puts false (has a TV app) before true, and the sort
                    // is stable. For example, [A(no TV app), B(TV app), C(TV app)] becomes [B, C,
                    // A], so on TV the initial focus lands on a provider with a TV app when one
                    // exists.
                    providers.forEachIndexed { index, provider ->
                        val installedPackage = remember(provider.id) {
                            // The lookup is cached per provider id only to label the button. The
                            // click handler repeats it, so the action follows the package state at
                            // click time.
                            ProviderLauncher.installedPackage(context, provider)
                        }
                        // A found package picks the "open provider" and "app installed" texts;
                        // null picks the "watch free" and "official platform" texts.
                        val titleRes = if (installedPackage != null) R.string.event_open_provider
                        else R.string.event_watch_free
                        val subtitleRes = if (installedPackage != null) R.string.event_app_installed
                        else R.string.event_official_platform
                        OptionButton(
                            title = stringResource(titleRes, provider.name),
                            subtitle = stringResource(subtitleRes),
                            accentColor = parseColor(provider.color),
                            onClick = {
                                val installed = ProviderLauncher.installedPackage(context, provider)
                                if (installed != null && ProviderLauncher.openApp(context, installed)) {
                                    // This runs only when a package was found and openApp reported
                                    // success. If openApp returns false, control falls through to
                                    // the web/QR branch.
                                    track(channel, provider, "app")
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.open_search_hint, provider.name, channel.name),
                                        Toast.LENGTH_LONG,
                                    ).show()
                                } else if (isTvDevice || !ProviderLauncher.openWeb(context, provider.url)) {
                                    // TV has no browser - or the browser failed - so a
                                    // QR lets a phone scan it instead of a dead button.
                                    qrProvider.value = provider
                                    // Because || short-circuits, openWeb is never attempted on a
                                    // TV. Setting qrProvider recomposes the Row and shows the QR
                                    // column for this provider, replacing any provider shown
                                    // before.
                                    track(channel, provider, "qr")
                                } else {
                                    // "web" is recorded only on a non-TV device after openWeb
                                    // returned true.
                                    track(channel, provider, "web")
                                }
                            },
                            modifier = if (index == 0) Modifier.focusRequester(firstOptionFocus) else Modifier,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // The disclaimer text is formatted with the app's own name taken from
                    // resources.
                    Text(
                        stringResource(R.string.official_apps_disclaimer, stringResource(R.string.app_name)),
                        color = Color.White.copy(alpha = 0.45f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // Selected provider detail - QR that leads to the provider's page.
                qrProvider.value?.let { provider ->
                    Column(
                        modifier = Modifier.width(300.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            stringResource(R.string.event_scan_qr_free, provider.name),
                            color = Color.White,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // The bitmap is cached per provider id. Recompositions for the same
                        // provider reuse it, and choosing another provider builds a new one.
                        val qr = remember(provider.id) { qrBitmap(provider.url) }
                        Image(
                            bitmap = qr,
                            contentDescription = stringResource(R.string.event_qr_description, provider.name),
                            modifier = Modifier
                                .size(220.dp)
                                .background(Color.White, RoundedCornerShape(8.dp))
                                .padding(8.dp),
                        )
                        Text(
                            provider.url.removePrefix("https://").removePrefix("www."),
                            color = Color.White.copy(alpha = 0.6f),
                            style = MaterialTheme.typography.labelMedium,
                        )
                        // Providers with a TV app can be installed from Google Play.
                        if (provider.tvApp && provider.packages.isNotEmpty()) {
                            // The store button appears only when the provider has a TV app and at
                            // least one package. "store" is tracked only if openStore returns
                            // true.
                            OptionButton(
                                title = stringResource(R.string.event_install_on_tv),
                                subtitle = "Google Play",
                                accentColor = StoreColor,
                                onClick = {
                                    if (ProviderLauncher.openStore(context, provider)) {
                                        track(channel, provider, "store")
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
    // Keyed on Unit, this effect runs once when the dialog enters composition. It waits 100 ms
    // before requesting focus, and runCatching keeps a failed request from crashing, such as when
    // officialApps is empty and no button holds the requester.
    LaunchedEffect(Unit) {
        delay(100)
        runCatching { firstOptionFocus.requestFocus() }
    }
}

/** Reports a provider click to analytics. */
private fun track(channel: Channel, provider: Provider, action: String) {
    // Every click sends the same event name with the channel id. The provider id and the action
    // tell the cases apart, and in this file the action is one of "app", "qr", "web" or "store".
    Analytics.track(
        "official_app_click",
        channelId = channel.id,
        props = mapOf("provider" to provider.id, "action" to action),
    )
}
