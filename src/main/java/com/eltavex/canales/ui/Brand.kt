package com.eltavex.canales.ui

import androidx.compose.ui.graphics.Color

// Paleta de la marca.
object Brand {
    /**
     * All colors are fully opaque. Bg is the darkest, and Surface and SurfaceHigh get lighter step
     * by step for raised layers.
     */
    val Bg = Color(0xFF02060F)          // fondo global
    val Surface = Color(0xFF0B1220)     // cards, paneles
    val SurfaceHigh = Color(0xFF121B2C) // superficie elevada
    val Line = Color(0xFF1F2A3D)        // borde sutil
    val Text = Color(0xFFE6ECF2)        // texto principal
    val Muted = Color(0xFF9AA6B8)       // texto secundario
    val Blue = Color(0xFF0072CE)        // primario
    val BlueLight = Color(0xFF5AA9F0)   // texto acento
    val Orange = Color(0xFFFB7003)      // acento
    val OrangeInk = Color(0xFF1B0D00)   // texto sobre acciones naranja
    val Live = Color(0xFFE53935)        // badge EN VIVO
    val Neutral = Color(0xFF3D4A5C)     // botones secundarios
}
