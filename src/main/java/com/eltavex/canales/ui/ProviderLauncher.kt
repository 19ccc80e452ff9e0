package com.eltavex.canales.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.eltavex.canales.data.Provider

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Abre las apps de los proveedores, sus enlaces de búsqueda y de contenido,
 * páginas web y la ficha de Google Play. Cada método devuelve false si no
 * se pudo iniciar la actividad.
 */
object ProviderLauncher {

    /** Intenta iniciar la aplicación proveedora, respetando TV/Leanback launcher. */
    fun openApp(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        // Returns false when the package has neither a Leanback nor a regular launch intent.
        val intent = launchIntent(pm, packageName) ?: return false
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return start(context, intent)
    }

    /** Obtiene el primer paquete instalado de [provider], o null. */
    fun installedPackage(context: Context, provider: Provider): String? {
        val pm = context.packageManager
        // The order of provider.packages sets the preference. An empty list gives null.
        return provider.packages.firstOrNull { launchIntent(pm, it) != null }
    }

    /**
     * Abre la UI de búsqueda nativa del proveedor con [query] mediante [template]
     * (contiene `{query}`). Devuelve false si el deep link se resuelve en nada.
     */
    fun openSearch(context: Context, packageName: String, template: String, query: String): Boolean {
        // The query is encoded before substitution, so "a b" becomes "a%20b". A template without
        // {query} is used as is.
        val uri = Uri.parse(template.replace("{query}", Uri.encode(query)))
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .setPackage(packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return start(context, intent)
    }

    /** Abre un enlace arbitrario en la app del proveedor. */
    fun openLink(context: Context, packageName: String, url: String): Boolean {
        // setPackage limits resolution to that app. If it cannot handle the URI, start returns
        // false.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setPackage(packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return start(context, intent)
    }

    /** Abre [url] con cualquier app que la resuelva. */
    fun openWeb(context: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return start(context, intent)
    }

    /** Abre Google Play en la ficha del primer paquete del proveedor. */
    fun openStore(context: Context, provider: Provider): Boolean {
        // With no packages there is no listing to open, so it returns false without launching.
        val pkg = provider.packages.firstOrNull() ?: return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return start(context, intent)
    }

    /** Prefer the Leanback launch intent, falling back to the regular one. */
    private fun launchIntent(pm: PackageManager, pkg: String): Intent? =
        pm.getLeanbackLaunchIntentForPackage(pkg) ?: pm.getLaunchIntentForPackage(pkg)

    /**
     * Only ActivityNotFoundException and SecurityException become false. Any other exception
     * propagates to the caller.
     */
    private fun start(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    } catch (_: SecurityException) {
        false
    }
}

/** Codifica [text] como QR en un [ImageBitmap] de [size]×[size] con ZXing. */
fun qrBitmap(text: String, size: Int = 480): ImageBitmap {
    // MARGIN 1 keeps a one-module quiet zone instead of ZXing's wider default.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    // Pixels are row-major: x = i % size, y = i / size. For size 480, i = 481 is (1, 1).
    val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).asImageBitmap()
}
