package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Una emisión por aire. Se convierte en un Provider vía [toProvider].
 */
@Serializable
data class AirSignal(
    val id: String,
    val name: String,
    val country: String,
    val url: String,
    val color: String = "#3D4A5C",
    val packages: List<String> = emptyList(),
    val access: String = "",
    val external: Boolean = false
) {
    /** Convierte la señal en un Provider. */
    fun toProvider(): Provider = Provider(
        id = "air-$id",
        name = name,
        color = color,
        packages = packages,
        url = url,
        // Falso si el acceso es de pago o de proveedor.
        free = access != "paid" && access != "provider"
    )
}
