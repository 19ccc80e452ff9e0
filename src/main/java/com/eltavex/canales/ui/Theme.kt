/*
 * Builds the app's dark TV Material color scheme from Brand colors and the orange 3 dp focus
 * borders for cards and clickable surfaces. Both border helpers override only the focused state
 * and keep the library defaults for every other state.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.CardBorder
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ClickableSurfaceBorder
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ColorScheme
import androidx.tv.material3.darkColorScheme

/**
 * Every role maps to a Brand color except border, which is a literal gray. Primary and
 * primaryContainer share Brand.Blue.
 */
val BrandColorScheme: ColorScheme = darkColorScheme(
    primary = Brand.Blue,
    onPrimary = Brand.Bg,
    primaryContainer = Brand.Blue,
    onPrimaryContainer = Brand.Text,
    inversePrimary = Brand.BlueLight,
    secondary = Brand.Orange,
    onSecondary = Brand.OrangeInk,
    secondaryContainer = Brand.SurfaceHigh,
    onSecondaryContainer = Brand.Text,
    tertiary = Brand.BlueLight,
    onTertiary = Brand.Bg,
    background = Brand.Bg,
    onBackground = Brand.Text,
    surface = Brand.Surface,
    onSurface = Brand.Text,
    surfaceVariant = Brand.SurfaceHigh,
    onSurfaceVariant = Brand.Muted,
    surfaceTint = Brand.Blue,
    inverseSurface = Brand.Text,
    inverseOnSurface = Brand.Bg,
    border = Color(0xFF5B6B82),
    borderVariant = Brand.Line,
)

/** Borde de foco: anillo naranja de 3 dp. */
val FocusRing = Border(BorderStroke(3.dp, Brand.Orange))

/**
 * Same orange 3 dp stroke as FocusRing, but with a 3 dp inset added.
 */
@Composable
fun brandCardBorder(): CardBorder =
    CardDefaults.border(focusedBorder = Border(BorderStroke(3.dp, Brand.Orange), inset = 3.dp))

/**
 * Reuses FocusRing directly, so no inset is applied here, unlike the card border.
 */
@Composable
fun brandSurfaceBorder(): ClickableSurfaceBorder =
    ClickableSurfaceDefaults.border(focusedBorder = FocusRing)
