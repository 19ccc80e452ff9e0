package com.eltavex.canales.ui

/**
 * Private to this file, so nothing outside it can use these states.
 */
private enum class LiveStatus { AlwaysOn, Checking, Live, OffAir, Region, Unknown }
