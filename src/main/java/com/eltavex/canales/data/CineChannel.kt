package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * A looping, guide-less channel: videos from [items] play one after another forever,
 * positioned absolutely by arithmetic on the wall clock, never by a countdown timer.
 * The schedule is (now - epoch) % sum(durations), so every viewer's screen agrees.
 *
 * Classics are referenced by id in [items], never by list index.
 */
@Serializable
data class CineChannel(
    val id: String,
    val name: String,
    /** Optional per-language names, keyed by language tag. */
    val names: Map<String, String> = emptyMap(),
    val icon: String = "🎬",
    /** UTC instant the channel's schedule counts from. */
    val epoch: String,
    /** Ordered classic ids. */
    val items: List<String>,
)
