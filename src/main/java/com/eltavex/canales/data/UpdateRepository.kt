/*
 * Fetches the release description, downloads its APK into app storage, and hands the file to the
 * platform installer. The usual order is [fetchLatest] for an [AppRelease], then [download] with
 * that release, which hashes every byte it writes and deletes the file when the size or SHA-256
 * disagrees, then [install] with the returned file. [canInstall] and [openInstallPermission] cover
 * the "install unknown apps" permission that installing needs from API 26 on. The one-argument
 * call in [fetchLatest] resolves to the package-level download(String), because this class's
 * download takes a release and a callback.
 */
package com.eltavex.canales.data

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * App updates: the release feed, the APK download (size and SHA-256 checked) and its install
 * through PackageInstaller, whose result [UpdateReceiver] publishes to [InstallEvents].
 */
class UpdateRepository(private val context: Context) {

    /**
     * Feed fields that [AppRelease] lacks are ignored instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** The latest release on the feed; null on any failure. */
    suspend fun fetchLatest(): AppRelease? = withContext(Dispatchers.IO) {
        // Network, HTTP and decoding errors all end as null.
        runCatching {
            // The t parameter changes once a minute: for example, 120_000 ms and 179_999 ms both
            // give t=2, so requests within one minute share a URL.
            json.decodeFromString(AppRelease.serializer(), download("$URL_RELEASE?t=${System.currentTimeMillis() / 60_000}"))
        }.getOrNull()
    }

    /**
     * Streams the release's APK to app storage, reporting progress from 0 to 1. Throws
     * [UpdateException]: SERVER when the download fails, SAVE when the file can't be written,
     * CHECKSUM when its size or SHA-256 differs from the release's.
     */
    suspend fun download(release: AppRelease, onProgress: (Float) -> Unit): File = withContext(Dispatchers.IO) {
        val dir = File(context.filesDir, "updates")
        // One file per version code, so version 42 goes to updates/canales-42.apk and downloading
        // the same release again overwrites it.
        val file = File(dir, "canales-${release.versionCode}.apk")
        val digest = MessageDigest.getInstance("SHA-256")
        val connection = try {
            (URL(serverUrl(release.apkUrl)).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 30_000
                // Reading responseCode sends the request; a non-2xx status becomes an IOException
                // so that it is reported as SERVER like a connection failure.
                if (responseCode !in 200..299) throw IOException("HTTP $responseCode")
            }
        } catch (e: IOException) {
            throw UpdateException(UpdateException.Reason.SERVER, e.message ?: "download")
        }
        // The feed's size wins when positive; otherwise Content-Length, which is -1 when unknown,
        // and then no progress is reported until the final 1f.
        val total = release.sizeBytes.takeIf { it > 0 } ?: connection.contentLengthLong
        var written = 0L
        try {
            connection.inputStream.use { input ->
                val output = try {
                    dir.mkdirs()
                    // mkdirs reports failure by returning false, so a missing directory surfaces
                    // here as the stream's IOException and is reported as SAVE.
                    file.outputStream()
                } catch (e: IOException) {
                    throw UpdateException(UpdateException.Reason.SAVE, e.message ?: "save")
                }
                output.use {
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // Reads and writes get separate try blocks so a network error is reported
                        // as SERVER and a storage error as SAVE.
                        val read = try {
                            input.read(buffer)
                        } catch (e: IOException) {
                            throw UpdateException(UpdateException.Reason.SERVER, e.message ?: "download")
                        }
                        if (read < 0) break
                        try {
                            output.write(buffer, 0, read)
                        } catch (e: IOException) {
                            throw UpdateException(UpdateException.Reason.SAVE, e.message ?: "save")
                        }
                        digest.update(buffer, 0, read)
                        written += read
                        // For example, 3 MiB written of 12 MiB gives 0.25; the cap keeps a body
                        // longer than expected from going past 1.
                        if (total > 0) onProgress((written.toFloat() / total).coerceAtMost(1f))
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        // Two lowercase hex digits per byte, 64 characters; the comparison below ignores case.
        val sha = digest.digest().joinToString("") { "%02x".format(it) }
        // The size is checked only when the feed gives one; the hash is always checked.
        if ((release.sizeBytes > 0 && written != release.sizeBytes) || !sha.equals(release.sha256, ignoreCase = true)) {
            file.delete()
            throw UpdateException(UpdateException.Reason.CHECKSUM, "sha256 $sha")
        }
        // Reached only after verification, and also completes the progress when the total was
        // unknown.
        onProgress(1f)
        file
    }

    /** Starts a PackageInstaller session for [apk]; its status goes to [UpdateReceiver]. */
    suspend fun install(apk: File, activity: Activity) = withContext(Dispatchers.IO) {
        val installer = activity.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // The session's data is written and committed inside this block; use closes it afterwards.
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            session.openWrite("canales.apk", 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                // Flushes the written bytes to disk before the commit.
                session.fsync(out)
            }
            val intent = Intent(activity, UpdateReceiver::class.java)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            // The session id as request code gives each session its own PendingIntent;
            // FLAG_MUTABLE lets the installer add its status extras to the broadcast on API 31 and
            // later.
            session.commit(PendingIntent.getBroadcast(activity, sessionId, intent, flags).intentSender)
        }
    }

    /** Whether the app may install packages ("install unknown apps"). */
    fun canInstall(): Boolean =
        Build.VERSION.SDK_INT < 26 || context.packageManager.canRequestPackageInstalls()

    /** Opens the "install unknown apps" settings of this app; whether the screen opened. */
    fun openInstallPermission(): Boolean = runCatching {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
        // A non-Activity context cannot start an activity without a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Failure, such as no screen handling the action, makes the result false.
        context.startActivity(intent)
    }.isSuccess

    companion object {
        private const val URL_RELEASE = "https://canales-feed.example/storage/v1/object/public/live/release.json"
    }
}
