package com.eltavex.canales.data

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID

/**
 * Ad-tag macro expansion. Fills `{app_name}` / `{device_make}` / … placeholders
 * in an ad tag with the app, device and content context. Macros without a value
 * expand to an empty string.
 */
object AdMacros {
    /** App version for `{app_version}` and the user agent. */
    private const val APP_VERSION = "0.9.11"

    /** Random id minted once per process, sent as `ifa` with `ifa_type=sessionid`. */
    private val sessionIfa: String = UUID.randomUUID().toString()

    /**
     * Only lowercase letters and underscores form a macro name, so text like `{App1}` is neither
     * expanded nor counted by hasMacros.
     */
    private val macro = Regex("\\{([a-z_]+)\\}")

    val userAgent = "OpenGuia/$APP_VERSION (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** Expand every `{macro}` in [template] from [values]; unknown macros → "". */
    fun expand(template: String, values: Map<String, String>): String =
        macro.replace(template) { m -> (values[m.groupValues[1]] ?: "").urlEncode() }

    /** True when [template] still holds any `{macro}` (worth rewriting). */
    fun hasMacros(template: String): Boolean = macro.containsMatchIn(template)

    /**
     * URLEncoder applies form encoding, so a space becomes "+" rather than "%20". For example,
     * "Linux; Android 14" expands to "Linux%3B+Android+14".
     */
    private fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

    /** Build the macro → value map for a live ad fetch: the real device/screen plus
     *  the clicked channel as content (its id and language), with the session ifa and
     *  limit-ad-tracking. The device type comes from the UI mode and screen width, and
     *  child-directed `coppa` from the channel's `infantil` category. */
    fun values(context: Context, channel: Channel): Map<String, String> {
        val metrics = context.resources.displayMetrics
        val uiMode = context.getSystemService(UiModeManager::class.java)
        // The UI mode is checked before screen width so a large TV screen is never reported as a
        // tablet. A null UiModeManager falls through to the width test.
        val deviceType = when {
            uiMode?.currentModeType == 4 -> 3 // television (UI mode is authoritative)
            context.resources.configuration.smallestScreenWidthDp >= 600 -> 5 // tablet
            else -> 4 // phone
        }
        // This is an exact, case-sensitive match. A kids channel sends no ifa and sends coppa=1.
        val kids = channel.category == "infantil"
        // The longer side is always reported as width, whatever the rotation. For example, a
        // 1080x2400 portrait screen gives width 2400 and height 1080.
        return values(
            channel = channel,
            width = maxOf(metrics.widthPixels, metrics.heightPixels),
            height = minOf(metrics.widthPixels, metrics.heightPixels),
            deviceType = deviceType,
            ifa = if (kids) null else sessionIfa,
            kids = kids,
        )
    }

    /** Mapping from inputs → macro values. [ifa] is the session id, or null when
     *  identifier tracking is off (kid channels). */
    fun values(
        channel: Channel,
        width: Int,
        height: Int,
        deviceType: Int,
        ifa: String?,
        kids: Boolean,
    ): Map<String, String> = mapOf(
        "app_bundle" to "com.eltavex.canales",
        "app_name" to "OpenGuia",
        "app_version" to APP_VERSION,
        "app_store_url" to "",
        "device_type" to deviceType.toString(),
        "device_make" to (Build.MANUFACTURER ?: ""),
        "device_model" to (Build.MODEL ?: ""),
        "os" to "android",
        "os_version" to (Build.VERSION.RELEASE ?: ""),
        "ua" to userAgent,
        "width" to width.toString(),
        "height" to height.toString(),
        "language" to Locale.getDefault().language,
        "ifa" to (ifa ?: ""),
        "ifa_type" to if (ifa != null) "sessionid" else "",
        "lmt" to "1",
        "coppa" to if (kids) "1" else "0",
        "channel_id" to channel.id,
        "content_language" to channel.language,
        "cb" to System.currentTimeMillis().toString(),
    )
}
