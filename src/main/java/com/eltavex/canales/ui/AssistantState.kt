package com.eltavex.canales.ui

import com.eltavex.canales.data.AssistantAnswer
import com.eltavex.canales.data.AssistantTurn

// State holder del asistente: pregunta, estado de carga, respuesta e historial.
// Tiene defaults para arrancar el composable sin parámetros.
data class AssistantState(
    val question: String = "",
    val asking: Boolean = false,
    val answer: AssistantAnswer? = null,
    val history: List<AssistantTurn> = emptyList(),
)
