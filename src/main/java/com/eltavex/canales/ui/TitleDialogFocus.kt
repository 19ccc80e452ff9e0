package com.eltavex.canales.ui

import androidx.compose.ui.focus.FocusRequester

/** Enfoca la primera opción del diálogo; si falla, se ignora. */
internal suspend fun focusFirstOption(firstOption: FocusRequester) {
    // Any failure, such as an unattached requester, is swallowed here.
    runCatching { firstOption.requestFocus() }
}
