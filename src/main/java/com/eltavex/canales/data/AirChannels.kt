package com.eltavex.canales.data

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.tv.TvContract
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import android.util.Log

/**
 * Lectura de la lista de canales sintonizados del televisor vía TvProvider.
 * Solo lectura; requiere [PERMISSION].
 */
object AirChannels {
    const val TAG = "AirChannels"
    const val PERMISSION = "android.permission.READ_TV_LISTINGS"

    // Caché de [tuned]; solo se guarda con el permiso concedido.
    @Volatile private var cached: List<AirChannel>? = null

    /** ¿Ya tenemos el permiso de listados para leer los canales? */
    fun hasPermission(context: Context): Boolean =
        context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED

    /**
     * Todos los canales del provider. Requiere [PERMISSION]; devuelve vacío si no se
     * concede o si el provider falla. Lista SIN ordenar: el orden se aplica en [tuned].
     */
    fun list(context: Context): List<AirChannel> {
        if (!hasPermission(context)) return emptyList()
        // The cursor is read by position, so the getters below rely on this column order: 0 id, 1
        // number, 2 name, 3 input, 4 type.
        val proj = arrayOf(
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_DISPLAY_NUMBER,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_INPUT_ID,
            TvContract.Channels.COLUMN_TYPE,
        )
        // A failed query and a null cursor both end as an empty list, so callers never see an
        // exception.
        return runCatching {
            context.contentResolver.query(TvContract.Channels.CONTENT_URI, proj, null, null, null)
                ?.use { c ->
                    buildList {
                        while (c.moveToNext()) {
                            add(
                                AirChannel(
                                    id = c.getLong(0),
                                    number = c.getString(1) ?: "",
                                    name = c.getString(2) ?: "",
                                    inputId = c.getString(3) ?: "",
                                    type = c.getString(4) ?: "",
                                )
                            )
                        }
                    }
                } ?: emptyList()
        }.onFailure {
            Log.w(TAG, "No se pudo leer la lista de canales de la TV", it)
        }.getOrElse { emptyList() }
    }

    /** IDs de las entradas de tipo tuner que pertenecen a apps de sistema. */
    private fun tunerInputs(context: Context): Set<String> = runCatching {
        // With no TV input service the set is empty, so every channel is filtered out.
        val tm = context.getSystemService(Context.TV_INPUT_SERVICE) as? TvInputManager
        (tm?.tvInputList ?: emptyList())
            .filter { it.type == TvInputInfo.TYPE_TUNER && isSystemInput(it) }
            .map { it.id }
            .toSet()
    }.getOrElse { emptySet() }

    // Solo las entradas de sistema (app de sistema o de sistema actualizada); descarta
    // las entradas de terceros que TvInputManager también puede listar.
    private fun isSystemInput(input: TvInputInfo): Boolean =
        runCatching { (input.serviceInfo.applicationInfo.flags and SYSTEM_FLAGS) != 0 }
            .getOrDefault(false)

    /**
     * Canales de un tuner de sistema con número, solo los de emisión si los hay, sin
     * duplicados por número + nombre normalizado y ordenados por número y subcanal.
     * Cacheado salvo que se pida [refresh].
     */
    fun tuned(context: Context, refresh: Boolean = false): List<AirChannel> {
        // A cached list is returned even if the permission was revoked later. Only refresh forces
        // a new read.
        cached?.let { if (!refresh) return it }
        val tuners = tunerInputs(context)
        val result = list(context)
            .filter { it.inputId in tuners && it.number.isNotBlank() }
            .let(::broadcastOnly)
            .distinctBy { "${it.number}|${normalize(it.name)}" }
            .sortedWith(compareBy({ it.number.substringBefore('.').substringBefore('-').toIntOrNull() ?: Int.MAX_VALUE }, { subchannel(it.number) }))
        // Without the permission, list() returns empty. Caching that would keep the list empty
        // even after the permission is granted.
        if (hasPermission(context)) cached = result
        return result
    }

    /** Si hay canales de emisión, solo esos; si no hay ninguno, deja todos. */
    fun broadcastOnly(channels: List<AirChannel>): List<AirChannel> =
        channels.filter { it.isBroadcast }.ifEmpty { channels }

    /**
     * Recuento de canales por (input, tipo), marcando cuáles son tuners. Para diagnóstico;
     * devuelve las 12 entradas con más canales.
     */
    fun inputSummary(context: Context): List<Map<String, Any>> {
        val tuners = tunerInputs(context)
        return list(context)
            .groupBy { it.inputId to it.type }
            .map { (k, v) ->
                mapOf("input" to k.first, "type" to k.second, "n" to v.size, "tuner" to (k.first in tuners))
            }
            .sortedByDescending { it["n"] as Int }
            .take(12)
    }

    // Códigos de llamada de EE. UU. (K o W + 2-3 mayúsculas) sin letras pegadas a los lados.
    private val CALL_SIGN = Regex("(?<![A-Za-z])[KW][A-Z]{2,3}(?![A-Za-z])")

    /**
     * Códigos de llamada del canal: los de [Channel.air] si los trae; si no, los que
     * aparezcan en su nombre.
     */
    fun callSigns(channel: Channel): List<String> =
        channel.air.ifEmpty { CALL_SIGN.findAll(channel.name).map { it.value }.toList() }

    /**
     * La emisión local de un canal, o null si no hay. Requiere permiso y algún código
     * de llamada.
     */
    fun forChannel(context: Context, channel: Channel): AirChannel? {
        val calls = callSigns(channel)
        // The permission is checked first, so without it the provider is never queried.
        if (calls.isEmpty() || !hasPermission(context)) return null
        return find(tuned(context), calls)
    }

    /** ¿Hay al menos una entrada tuner de sistema? */
    fun hasTuner(context: Context): Boolean = tunerInputs(context).isNotEmpty()

    /**
     * Busca un canal cuyo nombre normalizado empiece por alguno de los códigos de llamada
     * (de al menos 3 caracteres). Gana el subcanal más bajo y, a igual subcanal, el
     * número más corto.
     */
    fun find(channels: List<AirChannel>, callSigns: List<String>): AirChannel? {
        // Signs shorter than 3 characters after normalizing are dropped, because a short prefix
        // would match too many names.
        val sigs = callSigns.map { normalize(it) }.filter { it.length >= 3 }
        if (sigs.isEmpty()) return null
        return channels
            .filter { ch -> normalize(ch.name).let { name -> sigs.any { name.startsWith(it) } } }
            .minWithOrNull(compareBy({ subchannel(it.number) }, { it.number.length }))
    }

    /** Sintoniza [channel]. Devuelve false si el intent no se pudo lanzar. */
    fun tune(context: Context, channel: AirChannel): Boolean = runCatching {
        // NEW_TASK lets this start from a non-Activity context. Any launch failure is caught and
        // reported as false.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, TvContract.buildChannelUri(channel.id))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }.isSuccess


    /**
     * NFD splits accents from their letters, so the regex removes the accent marks along with
     * spaces and punctuation. Example: "KÁBC-HD" becomes "kabchd".
     */
    private fun normalize(s: String): String =
        java.text.Normalizer.normalize(s.lowercase(), java.text.Normalizer.Form.NFD)
            .replace(Regex("[^a-z0-9]"), "")

    /** Subcanal ("2.2" -> 2, "2-2" -> 2); 0 si no hay. */
    private fun subchannel(number: String): Int =
        number.substringAfterLast('-', number.substringAfterLast('.', "0")).toIntOrNull() ?: 0

    /** Flags de app de sistema o de sistema actualizada. */
    private const val SYSTEM_FLAGS =
        android.content.pm.ApplicationInfo.FLAG_SYSTEM or
            android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP

}

/**
 * Interruptor de la vía de emisión virtual. Apagada.
 */
const val VIRTUAL_AIR_ENABLED = false

/**
 * Categoría de los canales que corresponden a la señal de TV al aire.
 */
const val TV_CATEGORY = "tv"

/**
 * Países con señal al aire: la unión de los países de las señales al aire y de los
 * canales de la categoría "tv", sin repetir.
 */
fun Catalog.airCountries(): List<String> =
    airSignals.map { it.country }.plus(channels.filter { it.category == TV_CATEGORY }.map { it.country }).distinct()
