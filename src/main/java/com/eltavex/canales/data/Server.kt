package com.eltavex.canales.data

import java.net.URI

/**
 * Every remote URL of the app passes through here. When the system property `canales.server`
 * is set (for example `http://127.0.0.1:8787`), its scheme and host replace the URL's, keeping
 * the path and query; unset, the URL stands as written.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("canales.server")?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: return url
    val uri = URI(url)
    return server + uri.rawPath.orEmpty() + (uri.rawQuery?.let { "?$it" } ?: "")
}
