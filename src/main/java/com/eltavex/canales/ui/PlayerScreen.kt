package com.eltavex.canales.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.LiveStream
import com.eltavex.canales.data.NavKey
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** Zaps [delta] channels through [channels], wrapping at both ends. */
internal fun zap(onIndexChange: (Int) -> Unit, index: Int, channels: List<Channel>, tuneVia: MutableState<String?>, delta: Int) {
    if (channels.isEmpty()) return
    tuneVia.value = "zap"
    onIndexChange((index + delta).mod(channels.size))
}

/** Opens the guide on the current [page], at the row and card of [channel]. */
internal fun openGuide(
    channel: Channel,
    page: NavKey,
    rows: List<ChannelRow>,
    optionsVisible: MutableState<Boolean>,
    pagesVisible: MutableState<Boolean>,
    guideVisible: MutableState<Boolean>,
    guidePage: MutableState<NavKey>,
    guideRows: List<ChannelRow>,
    guideRowIndex: MutableState<Int>,
    guideFocusId: MutableState<String?>,
    guideFocusedIndex: MutableState<Int>,
    guideTouchedAt: MutableState<Long>,
) {
    optionsVisible.value = false
    pagesVisible.value = false
    guidePage.value = page
    val rowIndex = rows.indexOfFirst { row -> row.channels.any { it.id == channel.id } }.coerceAtLeast(0)
    showGuideRow(rows, guideRowIndex, channel, guideFocusId, guideFocusedIndex, guideTouchedAt, rowIndex)
    guideVisible.value = true
}

/** Shows row [newRow] of the guide, focused on [channel] when the row has it, else on its first card. */
internal fun showGuideRow(
    guideRows: List<ChannelRow>,
    guideRowIndex: MutableState<Int>,
    channel: Channel,
    guideFocusId: MutableState<String?>,
    guideFocusedIndex: MutableState<Int>,
    guideTouchedAt: MutableState<Long>,
    newRow: Int,
) {
    val row = guideRows.getOrNull(newRow) ?: return
    guideRowIndex.value = newRow
    val index = row.channels.indexOfFirst { it.id == channel.id }.coerceAtLeast(0)
    guideFocusId.value = row.channels.getOrNull(index)?.id
    guideFocusedIndex.value = index
    guideTouchedAt.value = System.currentTimeMillis()
}

/** Opens the pages panel, remembering the page it was opened from. */
internal fun openPages(guidePage: MutableState<NavKey>, pagesOrigin: MutableState<NavKey>, pagesVisible: MutableState<Boolean>, guideTouchedAt: MutableState<Long>) {
    pagesOrigin.value = guidePage.value
    pagesVisible.value = true
    guideTouchedAt.value = System.currentTimeMillis()
}

/** Closes the pages panel and shows the guide rows of [direction], the page chosen there. */
internal fun enterPage(
    channel: Channel,
    page: NavKey,
    rows: List<ChannelRow>,
    rowsForPage: (NavKey) -> List<ChannelRow>,
    guidePage: MutableState<NavKey>,
    guideFocusId: MutableState<String?>,
    guideRowIndex: MutableState<Int>,
    guideTouchedAt: MutableState<Long>,
    pagesVisible: MutableState<Boolean>,
    guideRows: List<ChannelRow>,
    guideFocusedIndex: MutableState<Int>,
    direction: NavKey,
) {
    val target = when (direction) {
        page -> rows
        guidePage.value -> guideRows
        else -> rowsForPage(direction)
    }
    guidePage.value = direction
    pagesVisible.value = false
    val rowIndex = target.indexOfFirst { row -> row.channels.any { it.id == channel.id } }.coerceAtLeast(0)
    showGuideRow(target, guideRowIndex, channel, guideFocusId, guideFocusedIndex, guideTouchedAt, rowIndex)
}

/** Turns captions on or off and shows the options, where their state reads. */
internal fun toggleCaptions(
    onCaptionsChange: (Boolean) -> Unit,
    captionsEnabled: Boolean,
    optionsVisible: MutableState<Boolean>,
    optionsTouchedAt: MutableState<Long>,
) {
    onCaptionsChange(!captionsEnabled)
    showOptions(optionsVisible, optionsTouchedAt)
}

/** Moves [delta] streams through the channel's live streams, wrapping. */
internal fun switchStream(
    channel: Channel,
    streams: MutableState<List<LiveStream>>,
    currentStream: MutableState<LiveStream?>,
    streamIndex: MutableState<Int>,
    delta: Int,
) {
    val list = streams.value
    if (list.isEmpty()) return
    streamIndex.value = (streamIndex.value + delta).mod(list.size)
    currentStream.value = list[streamIndex.value]
    Analytics.track("stream_switch", channel.id, props = mapOf("index" to streamIndex.value, "streams" to list.size))
}

/** Opens the channel in the YouTube app (or browser) at [secureUrl]. */
internal fun openInYouTube(channel: Channel, context: Context, secureUrl: String) {
    val opened = runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(secureUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
    Analytics.track("open_youtube", channel.id, props = mapOf("opened" to opened))
}

/** Shows the player options, counting their time from now. */
internal fun showOptions(optionsVisible: MutableState<Boolean>, optionsTouchedAt: MutableState<Long>) {
    optionsVisible.value = true
    optionsTouchedAt.value = System.currentTimeMillis()
}

/** Turns the YouTube player's captions module on or off in its page. */
fun applyCaptions(view: YouTubePlayerView, enabled: Boolean) {
    val web = findWebView(view) ?: return
    web.evaluateJavascript(
        if (enabled) "player.loadModule('captions');" else "player.unloadModule('captions');",
        null,
    )
}

private fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}
