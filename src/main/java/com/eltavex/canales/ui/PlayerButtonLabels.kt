/*
 * Provides three composable lambdas, each showing one string resource as Text, usable wherever
 * RowScope content is expected.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.eltavex.canales.R

/**
 * As object vals, each lambda is built once and reused by every caller.
 */
internal object PlayerButtonLabels {
  internal val openYouTube: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.player_open_youtube))
  }

  internal val officialApps: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.official_apps_button))
  }

  internal val channels: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.player_channels))
  }
}
