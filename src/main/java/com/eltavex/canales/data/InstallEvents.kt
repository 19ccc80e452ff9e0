package com.eltavex.canales.data

import kotlinx.coroutines.flow.MutableStateFlow

/** Resultados de las instalaciones iniciadas desde la app; el último queda disponible
 *  para quien lo observe. */
object InstallEvents {
    /**
     * Null until the first result. An equal consecutive result is not emitted again.
     */
    val results = MutableStateFlow<InstallResult?>(null)
}
