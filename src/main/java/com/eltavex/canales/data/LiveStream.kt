package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * One currently-live stream.
 *
 * [allowedRegions] / [blockedRegions] are the country codes the stream is
 * restricted to or blocked in, or null when not known.
 */
@Serializable
data class LiveStream(
    val videoId: String,
    val title: String,
    val ageRestricted: Boolean = false,
    val allowedRegions: List<String>? = null,
    val blockedRegions: List<String>? = null,
    val membersOnly: Boolean = false,
) {
    /** Whether this stream has any region restriction at all. */
    val regionRestricted: Boolean
        get() = allowedRegions != null || !blockedRegions.isNullOrEmpty()

    /** Whether the stream is blocked in [country]; false when [country] is null. */
    fun blockedIn(country: String?): Boolean {
        // With the viewer's country unknown, even a restricted stream counts as not blocked.
        if (country == null) return false
        // A present but empty allow list blocks every country.
        val allowed = allowedRegions != null && country !in allowedRegions
        // Either list alone is enough to block; a country on both counts as blocked.
        val blocked = blockedRegions != null && country in blockedRegions
        return allowed || blocked
    }
}
