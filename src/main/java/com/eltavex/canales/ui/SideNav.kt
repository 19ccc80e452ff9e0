/*
 * Draws a vertical navigation rail whose width animates between a collapsed and an expanded size.
 * On TV it expands while focus is inside its list; on touch it follows an open flag owned by the
 * caller and toggled from the header. Entries come first, each with an optional section header,
 * followed by the update, refresh, language and weather actions and a footer. In touch mode every
 * item click also closes the rail through onTouchOpenChange(false). The selected entry carries
 * selectedRequester, so focus that comes back into the list lands on it, and NavItem draws every
 * row in the same way.
 */
package com.eltavex.canales.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.NavKey

/**
 * Sized to fit a collapsed row: 12+12 list padding, 10+10 item padding, a 3 dp bar, an 8 dp spacer
 * and a 28 dp icon box add up to 83 dp.
 */
val SideNavCollapsedWidth: Dp = 84.dp
val SideNavExpandedWidth: Dp = 290.dp

/**
 * Only NavItem reads this, for the bar of the selected row.
 */
private val SelectedAccent = Color(0xFF2F8CFF) // accent borde izq
// SideNav: en TV se expande mientras tiene el foco; en táctil se abre y se cierra con la hamburguesa.
@Composable
fun SideNav(
    entries: List<NavEntry>,
    selected: NavKey,
    onSelect: (NavKey) -> Unit,
    touch: Boolean,
    touchOpen: Boolean,
    onTouchOpenChange: (Boolean) -> Unit,
    selectedRequester: FocusRequester,
    onRefresh: () -> Unit,
    refreshing: Boolean,
    updateVersion: String? = null,
    onUpdate: () -> Unit = {},
    languageLabel: String = "",
    onLanguage: () -> Unit = {},
    weatherLabel: String? = null,
    onWeather: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Set from the list's onFocusChanged below and ignored when touch is true.
    var focusExpanded by remember { mutableStateOf(false) }
    // Touch mode takes the caller's touchOpen flag, and TV mode takes focus. For example, with
    // touch false, focus entering the list sets focusExpanded to true and the width animates from
    // 84 to 290 dp.
    val expanded = if (touch) touchOpen else focusExpanded
    // Labels follow `expanded` at once, while this width is still animating, so they are laid out
    // at the in-between widths.
    val width by
        animateDpAsState(
            if (expanded) SideNavExpandedWidth else SideNavCollapsedWidth,
            label = "sideNavWidth",
        )
    // Gradiente: más opaco a la izquierda, más transparente hacia la derecha.
    // En colapsado: algo más claro hacia la derecha.
    val brush = if (expanded) {
        Brush.horizontalGradient(
            0.0f to Color(0xF2101014),
            0.80f to Color(0xE6101014),
            1.0f to Color(0x99101014),
        )
    } else {
        // The collapsed brush is fully opaque at both stops, so nothing behind the rail shows
        // through.
        Brush.horizontalGradient(
            0.0f to Color(0xFF101014),
            1.0f to Color(0xFF15151B),
        )
    }

    // The caller's modifier comes first, so the animated width and the background apply on top of
    // whatever it sets.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(width)
            .background(brush),
        contentAlignment = Alignment.TopStart,
    ) {
    // The header sits outside the focus group below, so focusing it does not expand the rail on
    // TV.
    Column(
        modifier = Modifier.fillMaxHeight(),
    ) {
        // Cabecera: en táctil, hamburguesa (✕ abierto / ☰ cerrado) que abre y cierra el menú al
        // tocarla; nombre de la app cuando está expandido, «TF» cuando está colapsado.
        Row(
            modifier = Modifier
                .padding(start = 24.dp, top = 24.dp, bottom = 8.dp)
                .then(if (touch) Modifier.onTap { onTouchOpenChange(!touchOpen) } else Modifier),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The glyph appears only in touch mode, where tapping the row flips touchOpen.
            if (touch) {
                Text(
                    text = if (expanded) "✕" else "☰",
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White,
                )
            }
            // On TV a title is always shown, with «TF» when collapsed. In touch mode a collapsed
            // rail shows only the glyph.
            if (expanded || !touch) {
                // The gap is needed only when the glyph and the title are both present.
                if (touch) Spacer(Modifier.width(16.dp))
                Text(
                    text = if (expanded) stringResource(R.string.app_name) else "TF",
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }

        // onFocusChanged sits before focusGroup, so hasFocus covers the whole group and stays true
        // while any entry or action holds focus. focusRestorer sends returning focus to
        // selectedRequester. weight(1f) bounds the height so verticalScroll has a limit.
        Column(
            modifier = Modifier
                .weight(1f)
                .onFocusChanged { focusExpanded = it.hasFocus }
                .focusRestorer(selectedRequester)
                .focusGroup()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The header box keeps a 32 dp height in both modes, so rows do not jump when the rail
            // expands.
            entries.forEach { entry ->
                if (entry.header != null) {
                    Box(
                        modifier = Modifier
                            .height(32.dp)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.BottomStart,
                    ) {
                        // Expanded shows the header text in capitals. Collapsed replaces it with a
                        // short 32 dp line.
                        if (expanded) {
                            Text(
                                text = entry.header.uppercase(),
                                style = MaterialTheme.typography.labelMedium,
                                color = Color.White.copy(alpha = 0.45f),
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(start = 12.dp, bottom = 4.dp),
                            )
                        } else {
                            Box(
                                modifier = Modifier
                                    .padding(start = 14.dp, bottom = 10.dp)
                                    .width(32.dp)
                                    .height(1.dp)
                                    .background(Color.White.copy(alpha = 0.20f)),
                            )
                        }
                    }
                }
                // An entry counts as selected by key equality with `selected`. If no key matches,
                // no row gets the highlight or the requester.
                NavItem(
                    icon = entry.icon,
                    label = entry.label,
                    selected = entry.key == selected,
                    expanded = expanded,
                    onClick = {
                        onSelect(entry.key)
                        if (touch) onTouchOpenChange(false)
                    },
                    modifier = if (entry.key == selected) {
                        // Only the matching entry takes selectedRequester, the target both of
                        // focusRestorer and of any caller that requests focus on it.
                        Modifier.focusRequester(selectedRequester)
                    } else {
                        Modifier
                    },
                )
            }

            // Separador fino entre las entradas y las acciones.
            Box(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // This divider matches the width of the collapsed header line, inset 14 dp on each
                // side.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp)
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.20f)),
                )
            }

            // Banner «Nueva versión»: solo cuando hay una actualización (updateVersion no nulo).
            if (updateVersion != null) {
                // The version string is put into the nav_new_version resource. The rail closes
                // before onUpdate runs.
                NavItem(
                    icon = "⬆️",
                    label = stringResource(R.string.nav_new_version, updateVersion),
                    selected = false,
                    expanded = expanded,
                    onClick = {
                        if (touch) onTouchOpenChange(false)
                        onUpdate()
                    },
                )
            }

            // While refreshing, the label changes and a click only closes the touch menu, so
            // onRefresh is not called a second time.
            NavItem(
                icon = "↻",
                label = stringResource(if (refreshing) R.string.nav_refreshing else R.string.nav_refresh),
                selected = false,
                expanded = expanded,
                onClick = {
                    if (touch) onTouchOpenChange(false)
                    if (!refreshing) onRefresh()
                },
            )
            // The current language label is joined to the fixed resource text with " · ".
            NavItem(
                icon = "🌐",
                label = stringResource(R.string.nav_language) + " · " + languageLabel,
                selected = false,
                expanded = expanded,
                onClick = {
                    if (touch) onTouchOpenChange(false)
                    onLanguage()
                },
            )
            // A null weatherLabel hides this action completely instead of showing an empty label.
            if (weatherLabel != null) {
                NavItem(
                    icon = "🌤️",
                    label = stringResource(R.string.nav_weather) + " · " + weatherLabel,
                    selected = false,
                    expanded = expanded,
                    onClick = {
                        if (touch) onTouchOpenChange(false)
                        onWeather()
                    },
                )
            }

            // Versión de la app y aviso de YouTube, pequeños y en blanco suave, al final
            // (solo con el menú expandido).
            if (expanded) {
                // The version number is a literal added to the app name, not read from build data.
                Text(
                    text = stringResource(R.string.app_name) + " 0.6.6",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.4f),
                    modifier = Modifier.padding(start = 22.dp, top = 8.dp),
                )
                Text(
                    text = stringResource(R.string.nav_youtube_terms),
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.4f),
                    modifier = Modifier.padding(start = 22.dp, end = 12.dp, top = 2.dp, bottom = 8.dp),
                )
            }
        }
    }
    }
}

/**
 * Draws one clickable row. Selected rows get a faint white fill, a blue bar and bold text. Focused
 * rows turn white with dark content and scale to 1.03. The same onClick is passed both to Surface
 * and to the onTap modifier.
 */
@Composable
private fun NavItem(
    icon: String,
    label: String,
    selected: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: androidx.compose.ui.unit.Dp = 42.dp,
) {
    // The 10 dp rounded shape is used for every interaction state of the surface.
    val shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp))
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .onTap { onClick() },
        shape = shape,
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) Color.White.copy(alpha = 0.12f) else Color.Transparent,
            contentColor = Color.White,
            focusedContainerColor = Color.White,
            focusedContentColor = Color(0xFF101014),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Accent line when selected
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(20.dp)
                    .background(
                        if (selected) SelectedAccent else Color.Transparent,
                        RoundedCornerShape(2.dp),
                    ),
            )
            // The bar is always laid out, transparent when the row is not selected, so icons line
            // up whether a row is selected or not.
            Spacer(Modifier.width(8.dp))
            Box(
                modifier = Modifier.size(28.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is an emoji or a symbol string drawn as text, centred in a fixed 28 dp
                // box.
                Text(text = icon, fontSize = 20.sp, maxLines = 1)
            }
            // A collapsed row shows only the bar and the icon, which is what the 84 dp collapsed
            // width leaves room for.
            if (expanded) {
                Spacer(Modifier.width(14.dp))
                Text(
                    text = label,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
