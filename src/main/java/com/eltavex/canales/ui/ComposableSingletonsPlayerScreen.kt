package com.eltavex.canales.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.eltavex.canales.R

/**
 * Held in an object, each label lambda is created once and shared, so every caller receives the
 * same instance.
 */
internal object `ComposableSingletons$PlayerScreenKt` {
  internal val `lambda$1198083043`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.player_open_youtube))
  }

  internal val `lambda$381891546`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.official_apps_button))
  }

  internal val `lambda$-1197184248`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.player_channels))
  }
}
