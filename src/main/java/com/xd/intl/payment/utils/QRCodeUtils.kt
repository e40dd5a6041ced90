/*
 * Encodes a string as a QR code with ZXing and turns the bit matrix into a black-and-white bitmap
 * of exactly the requested size. It returns null when the content is empty, a side is not
 * positive, or encoding throws.
 */
package com.xd.intl.payment.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.xd.intl.common.utils.XDLogger

/**
 * Draws the QR code a player scans to pay a CN order.
 */
object QRCodeUtils {

    @JvmStatic
    fun generateQRCode4CNPay(content: String?, width: Int, height: Int): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) {
            return null
        }
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1))
            // Pixels are filled row by row, so index i is column i % width of row i / width. For
            // example, with width 200, index 450 is column 50 of row 2.
            val pixels = IntArray(width * height) { i ->
                if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            XDLogger.e("generateQRCode4CNPay error: ${e.message}")
            null
        }
    }
}
