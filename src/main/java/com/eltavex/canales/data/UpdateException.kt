package com.eltavex.canales.data

import java.io.IOException

/** Error conocido del flujo de actualización, con su motivo. */
class UpdateException(val reason: Reason, message: String) : IOException(message) {
    /**
     * Reason separates the failure kinds, and the message stays free text.
     */
    enum class Reason { SERVER, CHECKSUM, SAVE }
}
