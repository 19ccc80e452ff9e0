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
 * Dark-only scheme. Every colour comes from Brand except the border, which uses a literal grey.
 */
val BrandColorScheme: ColorScheme = darkColorScheme(
    primary = Brand.blue,
    onPrimary = Brand.bg,
    primaryContainer = Brand.blue,
    onPrimaryContainer = Brand.text,
    inversePrimary = Brand.blueLight,
    secondary = Brand.orange,
    onSecondary = Brand.orangeInk,
    secondaryContainer = Brand.surfaceHigh,
    onSecondaryContainer = Brand.text,
    tertiary = Brand.blueLight,
    onTertiary = Brand.bg,
    background = Brand.bg,
    onBackground = Brand.text,
    surface = Brand.surface,
    onSurface = Brand.text,
    surfaceVariant = Brand.surfaceHigh,
    onSurfaceVariant = Brand.muted,
    surfaceTint = Brand.blue,
    inverseSurface = Brand.text,
    inverseOnSurface = Brand.bg,
    border = Color(0xFF5B6B82),
    borderVariant = Brand.line,
)

/** Borde de foco: anillo naranja de 3 dp. */
val FocusRing = Border(BorderStroke(3.dp, Brand.orange))

/**
 * Same 3 dp orange ring as FocusRing, but with a 3 dp inset, equal to the stroke width. Only the
 * focused border is replaced; other states keep the CardDefaults values.
 */
@Composable
fun brandCardBorder(): CardBorder =
    CardDefaults.border(focusedBorder = Border(BorderStroke(3.dp, Brand.orange), inset = 3.dp))

/**
 * Only the focused state takes FocusRing; the other states keep the ClickableSurfaceDefaults
 * borders.
 */
@Composable
fun brandSurfaceBorder(): ClickableSurfaceBorder =
    ClickableSurfaceDefaults.border(focusedBorder = FocusRing)
