package com.eltavex.canales.data

/**
 * A channel found on the device's own tuner.
 */
data class AirChannel(
    /** Channel row id. */
    val id: Long,
    /** Channel number as the user sees it, e.g. "204.1", "0205", "572". */
    val number: String,
    /** Display name. */
    val name: String,
    /** Input id of the tuner that carries it. */
    val inputId: String,
    /** Channel type (TYPE_*); see [isBroadcast]. */
    val type: String = "",
) {
    /** Scan identity: the number plus the trimmed name. */
    val key: String get() = "$number|${name.trim()}"

    /** True when the type is set and is neither TYPE_OTHER nor TYPE_PREVIEW. */
    val isBroadcast: Boolean
        get() = type.isNotEmpty() && type != "TYPE_OTHER" && type != "TYPE_PREVIEW"
}
