/*
 * Stand-in for the theme and text parts of androidx.tv:tv-material, which no registry reachable
 * here serves: only the members this app calls, built on the served androidx.compose.material3.
 */
package androidx.tv.material3

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/** The TV colour scheme: Material's roles plus the focus borders. */
class ColorScheme(
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val inversePrimary: Color,
    val secondary: Color,
    val onSecondary: Color,
    val secondaryContainer: Color,
    val onSecondaryContainer: Color,
    val tertiary: Color,
    val onTertiary: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val surfaceVariant: Color,
    val onSurfaceVariant: Color,
    val surfaceTint: Color,
    val inverseSurface: Color,
    val inverseOnSurface: Color,
    val border: Color,
    val borderVariant: Color,
)

/** A dark scheme; every colour not given keeps its dark default. */
fun darkColorScheme(
    primary: Color = Color(0xFFA8C7FA),
    onPrimary: Color = Color(0xFF062E6F),
    primaryContainer: Color = Color(0xFF0842A0),
    onPrimaryContainer: Color = Color(0xFFD3E3FD),
    inversePrimary: Color = Color(0xFF0B57D0),
    secondary: Color = Color(0xFFC2C7CF),
    onSecondary: Color = Color(0xFF2C3137),
    secondaryContainer: Color = Color(0xFF42474E),
    onSecondaryContainer: Color = Color(0xFFDEE3EB),
    tertiary: Color = Color(0xFFD9BDE3),
    onTertiary: Color = Color(0xFF3D2946),
    background: Color = Color(0xFF1A1C1E),
    onBackground: Color = Color(0xFFE2E2E5),
    surface: Color = Color(0xFF1A1C1E),
    onSurface: Color = Color(0xFFE2E2E5),
    surfaceVariant: Color = Color(0xFF43474E),
    onSurfaceVariant: Color = Color(0xFFC3C6CF),
    surfaceTint: Color = primary,
    inverseSurface: Color = Color(0xFFE2E2E5),
    inverseOnSurface: Color = Color(0xFF2F3033),
    border: Color = Color(0xFF8D9199),
    borderVariant: Color = Color(0xFF43474E),
) = ColorScheme(
    primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary,
    secondaryContainer, onSecondaryContainer, tertiary, onTertiary, background, onBackground, surface,
    onSurface, surfaceVariant, onSurfaceVariant, surfaceTint, inverseSurface, inverseOnSurface, border,
    borderVariant,
)

private val LocalColorScheme = staticCompositionLocalOf { darkColorScheme() }
private val LocalTypography = staticCompositionLocalOf { Typography() }

/** Gives [content] the colour scheme and Material's typography; text defaults to onSurface. */
@Composable
fun MaterialTheme(colorScheme: ColorScheme = MaterialTheme.colorScheme, content: @Composable () -> Unit) {
    // Only the colour scheme can be set: typography always stays androidx.compose.material3's
    // default Typography and there are no shapes, whereas tv-material's MaterialTheme also takes
    // typography and shapes and uses its own Typography type.
    CompositionLocalProvider(
        LocalColorScheme provides colorScheme,
        LocalContentColor provides colorScheme.onSurface,
        content = content,
    )
}

object MaterialTheme {
    val colorScheme: ColorScheme @Composable get() = LocalColorScheme.current
    val typography: Typography @Composable get() = LocalTypography.current
}

/** Text in the current content colour unless [color] is given. */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.Default,
) = androidx.compose.material3.Text(
    text = text, modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight,
    overflow = overflow, maxLines = maxLines, style = style,
)

/** An icon tinted with the current content colour unless [tint] is given. */
@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)
