/*
 * Stand-in for androidx.media3:media3-exoplayer-hls, which no registry reachable here serves.
 * ExoPlayer's DefaultMediaSourceFactory loads HlsMediaSource.Factory by name for .m3u8 media. This
 * one reads the media playlist (the first variant of a master playlist), plays its segments one
 * after another as a single progressive stream, and reloads a live playlist for the segments
 * that follow. No adaptive switching, encryption or seeking.
 */
package androidx.media3.exoplayer.hls

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import java.io.IOException
import java.io.InterruptedIOException

class HlsMediaSource private constructor() {

    /** Made by DefaultMediaSourceFactory with its data source factory. */
    class Factory(private val dataSourceFactory: DataSource.Factory) : MediaSource.Factory {
        private val progressive = ProgressiveMediaSource.Factory(
            { PlaylistDataSource(dataSourceFactory) },
            DefaultExtractorsFactory(),
        )

        override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider): MediaSource.Factory =
            apply { progressive.setDrmSessionManagerProvider(provider) }

        override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy): MediaSource.Factory =
            apply { progressive.setLoadErrorHandlingPolicy(policy) }

        override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_HLS)

        override fun createMediaSource(mediaItem: MediaItem): MediaSource = progressive.createMediaSource(mediaItem)
    }
}

/** The playlist's segments read back to back; a live playlist is reloaded for new segments. */
private class PlaylistDataSource(private val factory: DataSource.Factory) : DataSource {
    private var playlistUri: Uri? = null
    private var live = false
    private var targetMillis = 2_000L
    private var lastSequence = -1L
    private val pending = ArrayDeque<Pair<Long, Uri>>()
    private var segment: DataSource? = null
    private val listeners = ArrayList<TransferListener>()

    override fun addTransferListener(transferListener: TransferListener) {
        listeners += transferListener
    }

    override fun open(dataSpec: DataSpec): Long {
        playlistUri = dataSpec.uri
        loadPlaylist()
        if (pending.isEmpty()) throw IOException("empty playlist")
        return C.LENGTH_UNSET.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        while (true) {
            // A live playlist never ends: it is reloaded until new segments come, or until the
            // load is cancelled (the loader interrupts this thread).
            val current = segment ?: nextSegment() ?: run {
                if (!live) return C.RESULT_END_OF_INPUT
                try {
                    Thread.sleep(targetMillis / 2)
                } catch (e: InterruptedException) {
                    throw InterruptedIOException()
                }
                loadPlaylist()
                null
            } ?: continue
            val read = current.read(buffer, offset, length)
            if (read != C.RESULT_END_OF_INPUT) return read
            current.close()
            segment = null
        }
    }

    private fun nextSegment(): DataSource? {
        val (sequence, uri) = pending.removeFirstOrNull() ?: return null
        lastSequence = sequence
        return factory.createDataSource().also { source ->
            listeners.forEach(source::addTransferListener)
            source.open(DataSpec(uri))
            segment = source
        }
    }

    /** Reads the playlist and queues the segments not played yet. */
    private fun loadPlaylist() {
        var uri = playlistUri ?: return
        var lines = fetch(uri)
        // A master playlist: its first variant.
        lines.indexOfFirst { it.startsWith("#EXT-X-STREAM-INF") }.takeIf { it >= 0 }?.let { at ->
            uri = uri.resolve(lines.drop(at + 1).first { it.isNotBlank() && !it.startsWith("#") })
            playlistUri = uri
            lines = fetch(uri)
        }
        var sequence = lines.firstOrNull { it.startsWith("#EXT-X-MEDIA-SEQUENCE:") }?.substringAfter(':')?.trim()?.toLongOrNull() ?: 0L
        lines.firstOrNull { it.startsWith("#EXT-X-TARGETDURATION:") }?.substringAfter(':')?.trim()?.toLongOrNull()
            ?.let { targetMillis = (it * 1000).coerceIn(500, 10_000) }
        live = lines.none { it.startsWith("#EXT-X-ENDLIST") }
        for (line in lines) {
            if (line.isBlank() || line.startsWith("#")) continue
            if (sequence > lastSequence && pending.none { it.first == sequence }) pending += sequence to uri.resolve(line.trim())
            sequence++
        }
    }

    private fun fetch(uri: Uri): List<String> {
        val source = factory.createDataSource()
        try {
            source.open(DataSpec(uri))
            val out = java.io.ByteArrayOutputStream()
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val read = source.read(buffer, 0, buffer.size)
                if (read == C.RESULT_END_OF_INPUT) break
                out.write(buffer, 0, read)
            }
            return out.toString("UTF-8").lines()
        } finally {
            source.close()
        }
    }

    private fun Uri.resolve(reference: String): Uri = Uri.parse(java.net.URI(toString()).resolve(reference).toString())

    override fun getUri(): Uri? = playlistUri

    override fun close() {
        segment?.close()
        segment = null
        pending.clear()
    }
}
