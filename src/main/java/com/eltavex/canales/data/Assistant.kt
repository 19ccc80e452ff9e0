package com.eltavex.canales.data

import kotlin.math.roundToInt

val TEMPERATURE_UNITS = listOf("°C", "°F")

const val ASSISTANT_MAX_HISTORY = 4
const val ASSISTANT_MAX_QUESTION = 300
const val NICKNAME_MAX = 20

/** URL del asistente; vacía: no hay servicio del asistente. */
const val ASSISTANT_URL = ""

/** Módulo opcional: solo activo si hay URL del asistente. */
val assistantEnabled: Boolean get() = ASSISTANT_URL.isNotEmpty()

/** Convierte entre °C y °F si la unidad elegida no coincide con la almacenada (no reconsulta: convierte). */
fun AssistantWeather.inUnit(unit: String?): AssistantWeather {
    // Null, unchanged or unlisted units return this as is.
    if (unit == null || unit == this.unit || unit !in TEMPERATURE_UNITS) return this
    // Assumes the stored unit is the other one; rounds to whole degrees, e.g. 20 °C → 68 °F, 50 °F
    // → 10 °C.
    fun conv(c: Int): Int =
        if (unit == "°F") (c * 9.0 / 5.0 + 32).roundToInt() else ((c - 32) * 5.0 / 9.0).roundToInt()
    return copy(
        unit = unit,
        current = current.copy(temp = conv(current.temp)),
        days = days.map { it.copy(min = conv(it.min), max = conv(it.max)) },
    )
}

/** Turno que entra (o no) al historial. */
fun conversationAfter(history: List<AssistantTurn>, question: String, answer: AssistantAnswer?): List<AssistantTurn> =
    if (answer != null && answer.status == "ok") {
        (history + AssistantTurn(question, answer.reply))
            .takeLast(ASSISTANT_MAX_HISTORY)
    } else {
        // Null or non-"ok" answers leave the history untouched.
        history
    }
