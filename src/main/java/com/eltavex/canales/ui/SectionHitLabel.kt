/*
 * Draws the "Go to" label of a section card inside a BoxScope, in white titleMedium text padded by
 * 24dp horizontally and 16dp vertically.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.SectionHit

/** "Go to …" line of a section destination card. */
internal class SectionHitLabel(
    private val hit: SectionHit,
) {
    @Composable
    operator fun invoke(box: BoxScope) = with(box) {
        // The hit's label is passed as the format argument of the search_go_to string resource, so
        // the wording and where the label appears come from that resource.
        Text(
            stringResource(R.string.search_go_to, hit.label),
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
