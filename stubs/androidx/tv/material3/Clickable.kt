/*
 * Stand-in for the focusable controls of androidx.tv:tv-material (Surface, Card, Button,
 * OutlinedButton, FilterChip and their defaults), which no registry reachable here serves. Built
 * on the served Compose foundation: focus switches colours, scale and border to their focused
 * values; Enter or D-pad centre clicks, holding it long-clicks; the click is also a semantics
 * action. There is no touch handling: the app's own Modifier.onTap does that.
 */
package androidx.tv.material3

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A border drawn around a focused control, [inset] inside its edge. */
class Border(val border: BorderStroke, val inset: Dp = 0.dp, val shape: Shape? = null) {
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent))
    }
}

/** Colours of a control at rest, focused and pressed. */
class ControlColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
)

class ControlShape(val shape: Shape)
class ControlScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)
class ControlBorder(val border: Border, val focusedBorder: Border, val pressedBorder: Border)

typealias ClickableSurfaceBorder = ControlBorder
typealias CardBorder = ControlBorder
typealias ButtonBorder = ControlBorder

private val DefaultShape = RoundedCornerShape(8.dp)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = DefaultShape) = ControlShape(shape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
    ) = ControlColors(containerColor, contentColor, focusedContainerColor, focusedContentColor, pressedContainerColor, pressedContentColor)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) = ControlScale(scale, focusedScale, pressedScale)

    fun border(border: Border = Border.None, focusedBorder: Border = border, pressedBorder: Border = focusedBorder) =
        ControlBorder(border, focusedBorder, pressedBorder)
}

object CardDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
    ) = ControlColors(containerColor, contentColor, focusedContainerColor, focusedContentColor, focusedContainerColor, focusedContentColor)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) = ControlScale(scale, focusedScale, pressedScale)

    @Composable
    fun border(
        border: Border = Border.None,
        focusedBorder: Border = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.border)),
        pressedBorder: Border = focusedBorder,
    ) = ControlBorder(border, focusedBorder, pressedBorder)
}

object ButtonDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
    ) = ControlColors(containerColor, contentColor, focusedContainerColor, focusedContentColor, pressedContainerColor, pressedContentColor)

    fun border(border: Border = Border.None, focusedBorder: Border = border, pressedBorder: Border = focusedBorder) =
        ControlBorder(border, focusedBorder, pressedBorder)
}

/** The one focusable control every public component here is made of. */
@Composable
private fun Control(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    shape: Shape,
    colors: ControlColors,
    scale: ControlScale,
    border: ControlBorder,
    selected: Boolean? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    var pressed by remember { mutableStateOf(false) }
    var longFired by remember { mutableStateOf(false) }
    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    val container = when {
        pressed -> colors.pressedContainerColor
        focused -> colors.focusedContainerColor
        else -> colors.containerColor
    }
    val contentColor = when {
        pressed -> colors.pressedContentColor
        focused -> colors.focusedContentColor
        else -> colors.contentColor
    }
    val factor = when {
        pressed -> scale.pressedScale
        focused -> scale.focusedScale
        else -> scale.scale
    }
    // Only the BorderStroke of the chosen Border is drawn, along the control's own shape, so a
    // Border's inset and shape are ignored here, unlike tv-material, which applies them to the
    // border it draws.
    val stroke = (if (pressed) border.pressedBorder else if (focused) border.focusedBorder else border.border).border
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = factor; scaleY = factor }
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                val code = event.nativeKeyEvent.keyCode
                if (code != AndroidKeyEvent.KEYCODE_DPAD_CENTER && code != AndroidKeyEvent.KEYCODE_ENTER &&
                    code != AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
                ) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        pressed = true
                        // Holding the key repeats KeyDown: the first repeat is the long press.
                        if (event.nativeKeyEvent.repeatCount > 0 && !longFired) {
                            longClick?.let { it(); longFired = true }
                        }
                    }
                    KeyEventType.KeyUp -> {
                        if (pressed && !longFired) click()
                        pressed = false
                        longFired = false
                    }
                }
                true
            }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                selected?.let { this.selected = it }
                onClick { click(); true }
                if (onLongClick != null) onLongClick { longClick?.invoke(); true }
            }
            .focusable()
            .clip(shape)
            .background(container, shape)
            .then(if (stroke.width > 0.dp) Modifier.border(stroke, shape) else Modifier),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) { content() }
    }
}

/**
 * There is no enabled argument, so every control built here is always focusable and clickable,
 * while tv-material's Surface can also be disabled.
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: ControlShape = ClickableSurfaceDefaults.shape(),
    colors: ControlColors = ClickableSurfaceDefaults.colors(),
    scale: ControlScale = ClickableSurfaceDefaults.scale(),
    border: ControlBorder = ClickableSurfaceDefaults.border(),
    content: @Composable BoxScope.() -> Unit,
) = Control(onClick, onLongClick, modifier, shape.shape, colors, scale, border, content = content)

/**
 * Card takes no shape argument and always uses the 8 dp rounded corners, whereas tv-material's
 * Card accepts a shape.
 */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    colors: ControlColors = CardDefaults.colors(),
    scale: ControlScale = CardDefaults.scale(),
    border: ControlBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit,
) = Control(onClick, onLongClick, modifier, DefaultShape, colors, scale, border) { Column(content = content) }

/**
 * Unlike tv-material's Button, this one takes no onLongClick, scale, shape or enabled argument: a
 * long press does nothing and the focus scale is fixed at 1.1.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ControlColors = ButtonDefaults.colors(),
    border: ControlBorder = ButtonDefaults.border(),
    content: @Composable RowScope.() -> Unit,
) = Control(onClick, null, modifier, RoundedCornerShape(50), colors, ControlScale(1f, 1.1f, 1f), border) {
    ButtonRow(content)
}

/**
 * OutlinedButton accepts only onClick, modifier and content; its colours, 1 dp outline and scale
 * are fixed, where tv-material's version lets them be passed in.
 */
@Composable
fun OutlinedButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    val outline = Border(BorderStroke(1.dp, MaterialTheme.colorScheme.border))
    Control(
        onClick, null, modifier, RoundedCornerShape(50),
        ButtonDefaults.colors(containerColor = Color.Transparent),
        ControlScale(1f, 1.1f, 1f), ButtonDefaults.border(border = outline),
    ) { ButtonRow(content) }
}

@Composable
private fun ButtonRow(content: @Composable RowScope.() -> Unit) = Row(
    modifier = Modifier.defaultMinSize(minHeight = 40.dp).padding(PaddingValues(horizontal = 16.dp, vertical = 10.dp)),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
    content = content,
)

/**
 * Colours, border and the 1.05 focus scale are fixed here and there are no leading or trailing
 * icons or enabled flag, unlike tv-material's FilterChip, which takes these as arguments.
 */
@Composable
fun FilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val colors = if (selected) {
        ClickableSurfaceDefaults.colors(scheme.secondaryContainer, scheme.onSecondaryContainer, scheme.onSurface, scheme.inverseOnSurface)
    } else {
        ClickableSurfaceDefaults.colors(Color.Transparent, scheme.onSurfaceVariant, scheme.onSurface, scheme.inverseOnSurface)
    }
    Control(
        onClick, onLongClick, modifier, RoundedCornerShape(8.dp), colors, ControlScale(1f, 1.05f, 1f),
        ClickableSurfaceDefaults.border(Border(BorderStroke(1.dp, scheme.border))), selected,
    ) {
        Box(Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) { content() }
    }
}
