/*
 * Wraps the TV Material Button so the public brand buttons share one look. Each passes a fixed
 * palette color, blue or neutral, to ColoredButton, which does all the styling.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults

// Botón de marca: Button TV teñido de azul con el anillo de foco de la marca.
@Composable
fun BrandButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    ColoredButton(Brand.Blue, onClick, modifier, content)

// Variante secundaria en gris neutro.
@Composable
fun BrandSecondaryButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    ColoredButton(Brand.Neutral, onClick, modifier, content)

/**
 * The same color is set for the normal, focused and pressed container, and the content stays white
 * in every state, so focus is marked only by the FocusRing border and not by a color change.
 */
@Composable
private fun ColoredButton(color: Color, onClick: () -> Unit, modifier: Modifier, content: @Composable RowScope.() -> Unit) =
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = color,
            contentColor = Color.White,
            focusedContainerColor = color,
            focusedContentColor = Color.White,
            pressedContainerColor = color,
            pressedContentColor = Color.White,
        ),
        border = ButtonDefaults.border(focusedBorder = FocusRing),
        content = content,
    )
