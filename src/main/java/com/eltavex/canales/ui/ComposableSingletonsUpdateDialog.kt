package com.eltavex.canales.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.eltavex.canales.R

/**
 * Each label is one shared lambda, so the same instance is reused across recompositions, while
 * stringResource still resolves its text during composition in the current locale.
 */
internal object ComposableSingletonsUpdateDialog {
  val `lambda-1`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_later)
        )
  }

  val `lambda-2`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_cancel)
        )
  }

  val `lambda-3`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_open_settings)
        )
  }

  /**
   * Shows the same label as lambda-1 but is a separate instance, as lambda-7 is for lambda-5.
   */
  val `lambda-4`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_later)
        )
  }

  val `lambda-5`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_close)
        )
  }

  val `lambda-6`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_retry)
        )
  }

  val `lambda-7`: @Composable RowScope.() -> Unit = { 
    Text(
          text = stringResource(R.string.update_close)
        )
  }
}
