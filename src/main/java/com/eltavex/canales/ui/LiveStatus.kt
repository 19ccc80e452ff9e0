package com.eltavex.canales.ui

/**
 * The live states a channel card shows.
 */
internal enum class LiveStatus { AlwaysOn, Checking, Live, OffAir, Region, Unknown }
