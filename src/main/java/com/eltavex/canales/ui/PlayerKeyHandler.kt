/*
 * Routes remote-control key events on the player screen and returns true when a key is consumed,
 * so Compose stops propagating it. It holds snapshot values such as channel, index, rows and
 * captionsEnabled, plus shared MutableState flags that the screen also reads, and it changes those
 * flags directly or through helpers such as zap, openGuide, enterPage and switchStream. The checks
 * run in a set order: OK-press swallowing comes first, then only key-down events go on, then the
 * guide and its page list get first claim. Zapping, options, captions and stream switching apply
 * only while the guide is hidden.
 */
package com.eltavex.canales.ui

import android.content.Context
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.LiveStream
import com.eltavex.canales.data.NavKey

/**
 * Manejo de las teclas del mando en el reproductor: guía, páginas, opciones, zapping,
 * subtítulos y cambio de stream.
 */
internal class PlayerKeyHandler(
    private val pages: List<NavEntry>,
    private val swallowOk: MutableState<Boolean>,
    private val guideVisible: MutableState<Boolean>,
    private val guideTouchedAt: MutableState<Long>,
    private val pagesVisible: MutableState<Boolean>,
    private val guidePage: MutableState<NavKey>,
    private val channel: Channel,
    private val page: NavKey,
    private val rows: List<ChannelRow>,
    private val rowsForPage: (NavKey) -> List<ChannelRow>,
    private val guideFocusId: MutableState<String?>,
    private val guideRowIndex: MutableState<Int>,
    private val guideRows: List<ChannelRow>,
    private val guideFocusedIndex: MutableState<Int>,
    private val pagesOrigin: MutableState<NavKey>,
    private val onIndexChange: (Int) -> Unit,
    private val index: Int,
    private val channels: List<Channel>,
    private val tuneVia: MutableState<String?>,
    private val onCaptionsChange: (Boolean) -> Unit,
    private val captionsEnabled: Boolean,
    private val optionsVisible: MutableState<Boolean>,
    private val optionsTouchedAt: MutableState<Long>,
    private val streams: MutableState<List<LiveStream>>,
    private val currentStream: MutableState<LiveStream?>,
    private val streamIndex: MutableState<Int>,
    private val youtubeFallback: MutableState<String?>,
    private val context: Context,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val code = event.key.nativeKeyCode
        // D-pad center and Enter both count as OK, so swallowing and the options or YouTube action
        // behave the same for either key.
        val isOk = code == AndroidKeyEvent.KEYCODE_DPAD_CENTER || code == AndroidKeyEvent.KEYCODE_ENTER
        if (isOk && event.type == KeyEventType.KeyDown &&
            event.nativeKeyEvent.repeatCount == 0
        ) {
            // A fresh OK key-down (repeatCount 0) resets the flag, so a new press is handled even
            // if the UP of an earlier swallowed press never arrived; repeats of the same press
            // have repeatCount above 0 and stay swallowed.
            swallowOk.value = false
        }
        // Absorbe las repeticiones y el UP de la pulsación de OK que abrió las opciones o YouTube.
        if (isOk && swallowOk.value) {
            // The UP ends the swallowed press, and returning true still hides it from other
            // handlers.
            if (event.type == KeyEventType.KeyUp) swallowOk.value = false
            return true
        }
        // From here on only key-down events act; key-up events of other keys return false and are
        // left to the rest of the hierarchy.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }
        if (guideVisible.value) {
            // Every key-down while the guide shows refreshes its last-touched time, including keys
            // that end up returning false below.
            guideTouchedAt.value = System.currentTimeMillis()
            // While the page list is open, only horizontal keys are handled and every other key
            // returns false.
            if (pagesVisible.value) {
                when (code) {
                    AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Right enters the page highlighted in the list, passing the current
                        // guidePage value as the direction.
                        enterPage(
                            channel = channel,
                            page = page,
                            rows = rows,
                            rowsForPage = rowsForPage,
                            guidePage = guidePage,
                            guideFocusId = guideFocusId,
                            guideRowIndex = guideRowIndex,
                            guideTouchedAt = guideTouchedAt,
                            pagesVisible = pagesVisible,
                            guideRows = guideRows,
                            guideFocusedIndex = guideFocusedIndex,
                            direction = guidePage.value,
                        )
                        return true
                    }

                    // Left is consumed and does nothing while the page list is open.
                    AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                        return true
                    }

                    else -> return false
                }
            }
            // Navegación por las filas de la guía.
            when (code) {
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    // Up on the first row (index 0) hides the guide instead of asking for row -1;
                    // from row 3 it moves to row 2.
                    if (guideRowIndex.value == 0) {
                        guideVisible.value = false
                    } else {
                        showGuideRow(
                            guideRows = guideRows,
                            guideRowIndex = guideRowIndex,
                            channel = channel,
                            guideFocusId = guideFocusId,
                            guideFocusedIndex = guideFocusedIndex,
                            guideTouchedAt = guideTouchedAt,
                            newRow = guideRowIndex.value - 1,
                        )
                    }
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Down asks for row guideRowIndex + 1, for example row 2 becomes row 3.
                    showGuideRow(
                        guideRows = guideRows,
                        guideRowIndex = guideRowIndex,
                        channel = channel,
                        guideFocusId = guideFocusId,
                        guideFocusedIndex = guideFocusedIndex,
                        guideTouchedAt = guideTouchedAt,
                        newRow = guideRowIndex.value + 1,
                    )
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left opens the page list only from the first item of a row (focused index 0)
                    // and only when pages exist; otherwise the event falls through to return false
                    // and is left to other handlers.
                    if (guideFocusedIndex.value == 0 && pages.isNotEmpty()) {
                        openPages(
                            guidePage = guidePage,
                            pagesOrigin = pagesOrigin,
                            pagesVisible = pagesVisible,
                            guideTouchedAt = guideTouchedAt,
                        )
                        return true
                    }
                }
            }
            // Keys the guide does not handle return false, but they still never reach the player
            // actions below.
            return false
        }
        when (code) {
            // Up zaps forward one channel (delta 1), like Channel Up, except when the options are
            // open, where the key is left unhandled.
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                if (optionsVisible.value) {
                    return false
                }
                zap(
                    onIndexChange = onIndexChange,
                    index = index,
                    channels = channels,
                    tuneVia = tuneVia,
                    delta = 1,
                )
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                if (optionsVisible.value) {
                    return false
                }
                // Down opens the guide only while the options are hidden, and openGuide also
                // receives the options and pages flags.
                openGuide(
                    channel = channel,
                    page = page,
                    rows = rows,
                    optionsVisible = optionsVisible,
                    pagesVisible = pagesVisible,
                    guideVisible = guideVisible,
                    guidePage = guidePage,
                    guideRows = guideRows,
                    guideRowIndex = guideRowIndex,
                    guideFocusId = guideFocusId,
                    guideFocusedIndex = guideFocusedIndex,
                    guideTouchedAt = guideTouchedAt,
                )
                return true
            }

            // Channel keys zap even while the options are showing, unlike D-pad Up.
            AndroidKeyEvent.KEYCODE_CHANNEL_UP -> {
                zap(
                    onIndexChange = onIndexChange,
                    index = index,
                    channels = channels,
                    tuneVia = tuneVia,
                    delta = 1,
                )
                return true
            }

            // Channel Down steps backward with delta -1.
            AndroidKeyEvent.KEYCODE_CHANNEL_DOWN -> {
                zap(
                    onIndexChange = onIndexChange,
                    index = index,
                    channels = channels,
                    tuneVia = tuneVia,
                    delta = -1,
                )
                return true
            }

            // The Guide key opens the guide whether or not the options are visible.
            AndroidKeyEvent.KEYCODE_GUIDE -> {
                openGuide(
                    channel = channel,
                    page = page,
                    rows = rows,
                    optionsVisible = optionsVisible,
                    pagesVisible = pagesVisible,
                    guideVisible = guideVisible,
                    guidePage = guidePage,
                    guideRows = guideRows,
                    guideRowIndex = guideRowIndex,
                    guideFocusId = guideFocusId,
                    guideFocusedIndex = guideFocusedIndex,
                    guideTouchedAt = guideTouchedAt,
                )
                return true
            }

            AndroidKeyEvent.KEYCODE_CAPTIONS -> {
                // Captions are toggled from the captionsEnabled snapshot taken when this handler
                // was built, and the options state is passed along too.
                toggleCaptions(
                    onCaptionsChange = onCaptionsChange,
                    captionsEnabled = captionsEnabled,
                    optionsVisible = optionsVisible,
                    optionsTouchedAt = optionsTouchedAt,
                )
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Left and right switch streams only with the options hidden and at least two
                // streams; with 0 or 1 stream the key is left unhandled.
                if (optionsVisible.value || streams.value.size <= 1) {
                    return false
                }
                switchStream(channel = channel, streams = streams, currentStream = currentStream, streamIndex = streamIndex, delta = 1)
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (optionsVisible.value || streams.value.size <= 1) {
                    return false
                }
                // Left steps to the previous stream with delta -1.
                switchStream(channel = channel, streams = streams, currentStream = currentStream, streamIndex = streamIndex, delta = -1)
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                // OK has three outcomes: with a YouTube fallback and no options it opens YouTube;
                // with the options open it refreshes their timestamp and leaves the key unhandled;
                // otherwise it shows the options.
                val fallback = youtubeFallback.value
                if (fallback != null && !optionsVisible.value) {
                    // Con un fallback de YouTube, OK abre el canal en YouTube.
                    openInYouTube(channel = channel, context = context, secureUrl = fallback)
                    // Set after opening, so the repeats and the UP of this same press are absorbed
                    // at the top of invoke.
                    swallowOk.value = true
                } else if (optionsVisible.value) {
                    optionsTouchedAt.value = System.currentTimeMillis()
                    // Returning false leaves OK to other handlers while the options are open.
                    return false
                } else {
                    showOptions(
                        optionsVisible = optionsVisible,
                        optionsTouchedAt = optionsTouchedAt,
                    )
                    // Swallowing here keeps the repeats and the UP of this same press from
                    // reaching the options that just opened.
                    swallowOk.value = true
                }
                return true
            }

            else -> {
                // Any other key-down counts as activity on the open options by refreshing their
                // timestamp, yet it stays unhandled.
                if (optionsVisible.value) {
                    optionsTouchedAt.value = System.currentTimeMillis()
                }
                return false
            }
        }
    }
}
