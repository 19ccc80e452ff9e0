/*
 * Serializable link record made of type, query and URL strings.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to empty, so absent keys still decode.
 */
@Serializable
data class AssistantLink(val type: String = "", val query: String = "", val url: String = "")
