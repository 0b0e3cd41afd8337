/*
 * Uses ZXing to encode a string as a 960-by-960 QR matrix and copies it pixel by pixel into a
 * black-and-white bitmap for Compose.
 */
package com.github.zenvonia.zhihu.account

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

fun generateQrLoginBitmap(content: String): ImageBitmap {
    val qrCodeMatrix = QRCodeWriter().encode(
        content,
        BarcodeFormat.QR_CODE,
        QR_ASSET_SIZE,
        QR_ASSET_SIZE,
    )
    val bitmap = Bitmap.createBitmap(QR_ASSET_SIZE, QR_ASSET_SIZE, QR_BITMAP_CONFIG)
    // The matrix is read at the same (x, y) as setPixel, and 960 times 960 makes 921,600 pixel
    // writes.
    repeat(QR_ASSET_SIZE) { x ->
        repeat(QR_ASSET_SIZE) { y ->
            bitmap.setPixel(x, y, if (qrCodeMatrix[x, y]) QR_BLACK else QR_WHITE)
        }
    }
    return bitmap.asImageBitmap()
}

private const val QR_ASSET_SIZE = 960
private const val QR_BLACK = Color.BLACK
private const val QR_WHITE = Color.WHITE
/**
 * RGB_565 stores no alpha, and a black-and-white code needs none.
 */
private val QR_BITMAP_CONFIG = Bitmap.Config.RGB_565
