/*
 * Fallback key lambda that ignores its argument and always returns null.
 */
package com.eltavex.canales.ui

internal val ClassicsItemDefaultKey: (Any?) -> Any? = { null }
