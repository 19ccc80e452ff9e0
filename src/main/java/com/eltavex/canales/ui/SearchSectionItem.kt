/*
 * Draws one section hit of the search results as a clickable TV Surface in a lazy list, picked by
 * index. Clicks and taps each get their own remembered action object bound to the same callback
 * and section.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface

import com.eltavex.canales.data.SectionHit

class SearchSectionItem(
    private val items: List<SectionHit>,
    private val onOpenSection: (SectionHit) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val section = items[index]
        // Keying remember on callback and section builds a new action only when one of them
        // changes.
        val onClick = remember(onOpenSection, section) { SectionOpenAction(onOpenSection, section) }
        // The card has 12dp rounded corners, switches to the focused container color on focus and
        // grows to 1.05 scale there.
        Surface(
            onClick = onClick,
            modifier = Modifier.onTap(action = remember(onOpenSection, section) { SectionOpenActionAlt(onOpenSection, section) }),
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = Color(0xFF2A2A31),
                focusedContainerColor = Color(0xFF3D5AFE),
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        ) { SectionHitLabel(section)(this) }
    }
}
