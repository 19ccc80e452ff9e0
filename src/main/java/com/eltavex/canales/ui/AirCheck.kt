/*
 * Four named outcomes for an air check: testing, in-app, external or unknown.
 */
package com.eltavex.canales.ui

internal enum class AirCheck { Testing, InApp, External, Unknown }
