package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import androidx.core.content.edit
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Usage analytics, only with the user's consent. The notice asks once and the answer is kept;
 * while consent is given, tracked events queue with the device properties, and [flush] sends the
 * queue to the analytics endpoint in the background, keeping it when sending fails.
 */
object Analytics {
    private const val ENDPOINT = "https://canales-feed.example/functions/v1/analytics"
    private const val KEY_CONSENT = "analytics_consent"

    private var prefs: SharedPreferences? = null
    private var device: Map<String, Any?> = emptyMap()
    private val queue = ArrayList<JsonObject>()
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "analytics").apply { isDaemon = true } }

    /** While true (kids mode), no event alerts are shown. */
    @Volatile var kidsActive = false

    /** Loads the stored answer and the device properties; called once per process. */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)
        val config = context.resources.configuration
        device = mapOf(
            "model" to Build.MODEL,
            "sdk" to Build.VERSION.SDK_INT,
            "tv" to ((config.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION),
            "locale" to config.locales[0]?.toLanguageTag(),
        )
    }

    /** Whether the consent notice has been answered. */
    val noticeShown: Boolean get() = prefs?.contains(KEY_CONSENT) == true

    /** Whether the user consented to analytics. */
    val enabled: Boolean get() = prefs?.getBoolean(KEY_CONSENT, false) == true

    /** Keeps the answer to the notice; refusing also drops anything queued. */
    fun setConsent(consent: Boolean) {
        prefs?.edit { putBoolean(KEY_CONSENT, consent) }
        if (!consent) synchronized(queue) { queue.clear() }
    }

    /** The device properties sent with every batch. */
    fun deviceProps(): Map<String, Any?> = device

    /** Queues one event when consent is given; otherwise does nothing. */
    fun track(name: String, channelId: String? = null, seconds: Double? = null, props: Map<String, Any?> = emptyMap()) {
        if (!enabled) return
        val event = JsonObject(
            mapOf(
                "type" to JsonPrimitive(name),
                "channelId" to JsonPrimitive(channelId),
                "seconds" to JsonPrimitive(seconds),
                "at" to JsonPrimitive(System.currentTimeMillis()),
                "props" to toJson(props),
            ),
        )
        synchronized(queue) { queue.add(event) }
    }

    /** Sends the queued events in the background; on failure they go back to the queue. */
    fun flush() {
        if (!enabled) return
        val batch = synchronized(queue) { queue.toList().also { queue.clear() } }
        if (batch.isEmpty()) return
        sender.execute {
            val sent = runCatching {
                val body = JsonObject(mapOf("device" to toJson(device), "events" to JsonArray(batch))).toString()
                val connection = URL(serverUrl(ENDPOINT)).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 15_000
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    connection.responseCode in 200..299
                } finally {
                    connection.disconnect()
                }
            }.getOrDefault(false)
            if (!sent) synchronized(queue) { queue.addAll(0, batch) }
        }
    }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map(::toJson))
        else -> JsonPrimitive(value.toString())
    }
}
