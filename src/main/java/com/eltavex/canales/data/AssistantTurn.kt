package com.eltavex.canales.data

/** One question and its answer in the assistant's history. */
data class AssistantTurn(val question: String, val reply: String)
