package com.eltavex.canales.ui

import com.eltavex.canales.data.Provider

// App nativa de un proveedor, identificada por su nombre de paquete.
data class LiveApp(val provider: Provider, val packageName: String)
