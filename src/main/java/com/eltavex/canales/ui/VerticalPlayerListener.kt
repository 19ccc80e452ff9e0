/*
 * Connects YouTube player callbacks to Compose state for the vertical player. onReady publishes
 * the player into playerState so other code can control it. Playback state changes restore the
 * sound and move to the next video when one ends. Errors put a localized message into errorState
 * and log an analytics event. The index and callbacks are read from State holders when each event
 * arrives, so the listener sees their latest values without being recreated.
 */
package com.eltavex.canales.ui

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.VerticalChannel

class VerticalPlayerListener internal constructor(
    private val playerState: MutableState<YouTubePlayer?>,
    private val channel: VerticalChannel,
    private val currentIndexState: State<Int>,
    private val currentOnIndexChangeState: State<(Int) -> Unit>,
    private val currentOnExitState: State<() -> Unit>,
    private val context: Context,
    private val errorState: MutableState<String?>,
) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        playerState.value = youTubePlayer
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
        // Every switch to PLAYING unmutes the player and sets the volume to full.
        if (state == PlayerState.PLAYING) {
            youTubePlayer.unMute()
            youTubePlayer.setVolume(100)
        }
        if (state == PlayerState.ENDED) {
            // The player advances only while a next video exists. With 5 videos, ENDED at index 3
            // moves to index 4, and ENDED at index 4 calls the exit callback.
            if (currentIndexState.value + 1 < channel.videos.size) {
                currentOnIndexChangeState.value(currentIndexState.value + 1)
            } else {
                currentOnExitState.value()
            }
        }
    }

    override fun onError(youTubePlayer: YouTubePlayer, playerError: PlayerError) {
        errorState.value = context.getString(R.string.classics_error, playerError.toString())
        // getOrNull logs a null video id instead of throwing when the current index is outside the
        // list.
        Analytics.track(
            name = "vertical_error",
            channelId = channel.id,
            props =
                mapOf(
                    "video" to channel.videos.getOrNull(currentIndexState.value)?.id,
                    "error" to playerError.toString(),
                ),
        )
    }
}
