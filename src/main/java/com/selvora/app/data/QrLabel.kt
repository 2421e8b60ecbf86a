package com.selvora.app.data

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File

/**
 * Printable tote labels: a QR code of the tote's deep link, selvora://tote/<id>, which
 * MainActivity opens.
 */
object QrLabel {
    private const val SIZE = 512

    /**
     * Renders the label as a PNG under cacheDir/labels/ and opens the share sheet with it and a
     * line naming the tote, its location (when it has one) and its item count.
     */
    fun shareToteLabel(
        context: Context,
        toteId: Int,
        number: Int,
        label: String,
        locationName: String?,
        itemCount: Int,
    ) {
        val matrix = QRCodeWriter().encode("selvora://tote/$toteId", BarcodeFormat.QR_CODE, SIZE, SIZE)
        val pixels = IntArray(SIZE * SIZE) { i -> if (matrix[i % SIZE, i / SIZE]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)

        val dir = File(context.cacheDir, "labels").apply { mkdirs() }
        val file = File(dir, "tote_$toteId.png")
        file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        // The authority must match the provider declared under the package name plus ".provider".
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)

        val text = buildString {
            append("Tote $number · $label")
            if (locationName != null) append(" · $locationName")
            append(" · $itemCount item${if (itemCount == 1) "" else "s"}")
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "Share QR label"))
    }
}
