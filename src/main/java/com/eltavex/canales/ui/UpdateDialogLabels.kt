/*
 * Supplies the button labels of an update dialog as composable lambdas that each render one
 * localized string as TV Material Text, and their RowScope receiver lets a caller pass them
 * straight into a row-scoped content slot such as a button's.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.eltavex.canales.R

/**
 * Because this is an object, each lambda is built once and the same instance is handed out on
 * every recomposition.
 */
internal object UpdateDialogLabels {
  /**
   * stringResource is read during composition, so the label follows the current configuration's
   * locale.
   */
  val later: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_later)
        )
  }

  val cancel: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_cancel)
        )
  }

  val openSettings: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_open_settings)
        )
  }

  /**
   * Shows the same label as [later] but is a separate instance, as [secondClose] is for [close].
   */
  val secondLater: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_later)
        )
  }

  val close: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_close)
        )
  }

  val retry: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_retry)
        )
  }

  val secondClose: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_close)
        )
  }
}
