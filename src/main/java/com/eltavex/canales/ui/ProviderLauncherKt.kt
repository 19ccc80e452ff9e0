@file:JvmName("ProviderLauncherKt")

package com.eltavex.canales.ui

import android.graphics.Bitmap

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Codifica [text] como QR en un [ImageBitmap] de [size]×[size] con ZXing. */
fun qrBitmap(text: String, size: Int = 480): ImageBitmap {
    // MARGIN 1 keeps a one-module quiet zone instead of ZXing's wider default.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    // Pixels are row-major: x = i % size, y = i / size. For size 480, i = 481 is (1, 1).
    val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).asImageBitmap()
}
