package com.eltavex.canales.data

/**
 * Hora sincronizada con el servidor.
 *
 * Tras [sync], la hora avanza con el reloj `elapsed` desde la hora del
 * servidor; sin sincronizar, se usa el reloj `wall`.
 */
class SyncedClock(
    private val wall: () -> Long,
    private val elapsed: () -> Long,
) {
    private class Sync(val serverMillis: Long, val elapsedAt: Long)

    /**
     * One immutable object keeps the server time and its elapsed reading paired, so other threads
     * never see a mixed pair.
     */
    @Volatile private var sync: Sync? = null

    /** Anota la hora del servidor. Los valores no positivos se ignoran. */
    fun sync(serverMillis: Long) {
        if (serverMillis > 0) sync = Sync(serverMillis, elapsed())
    }

    /** Hora actual en milisegundos. Sin sincronizar, la de `wall`. */
    fun now(): Long {
        val s = sync ?: return wall()
        // Synced at 1000 with elapsed 50, elapsed 80 now gives 1030, independent of wall.
        return s.serverMillis + (elapsed() - s.elapsedAt)
    }

    /**
     * Diferencia entre la hora sincronizada y la de `wall`, o null si todavía
     * no se sincronizó.
     */
    fun skewMillis(): Long? = sync?.let { now() - wall() }
}
