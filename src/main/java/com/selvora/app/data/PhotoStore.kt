package com.selvora.app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import java.io.File
import kotlin.math.max

/**
 * Crops item photos to a given region and persists them as JPEG under
 * `filesDir/item_photos/`.
 */
object PhotoStore {
    /**
     * mkdirs runs on every call so the folder exists before any write.
     */
    private fun photosDir(context: Context): File =
        File(context.filesDir, "item_photos").apply { mkdirs() }

    /**
     * Load a source image Bitmap from a content Uri, downsampled by powers of two
     * until the longest edge is at most [maxDim] pixels. For a 4000×3000 photo
     * with the default target this gives inSampleSize = 2.
     *
     * @param context Any context.
     * @param uri Content Uri of the photo.
     * @param maxDim Longest-edge target in pixels. Default 2048.
     * @return the decoded Bitmap, or null if the Uri can't be opened or decoding fails.
     */
    fun decodeBitmap(context: Context, uri: Uri, maxDim: Int = 2048): Bitmap? {
        return try {
            val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight, and it
            // consumes the stream, so a second stream is opened below.
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, boundsOptions)
            }

            var sample = 1
            // If the bounds are unknown the sizes are negative, which this clamps to 1, leaving
            // sample at 1.
            val largest = max(boundsOptions.outWidth, boundsOptions.outHeight).coerceAtLeast(1)
            // Integer division: 5000 px gives 2500 at sample 2 and 1250 at sample 4, so sample 4.
            while (largest / sample > maxDim) sample *= 2

            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }
        } catch (e: Exception) { null }
    }

    /**
     * Crop the given Bitmap to `rect` and save it as a JPEG. Rect coordinates are
     * clamped to the bitmap. Returns the saved file path, or null if the clamped
     * region is smaller than 16 px on either side.
     */
    fun cropAndSave(
        context: Context,
        source: Bitmap,
        rect: Rect
    ): String? {
        val left = rect.left.coerceIn(0, source.width - 1)
        val top = rect.top.coerceIn(0, source.height - 1)
        // Keeps right above left, so the width is at least 1 before the size check.
        val rightCoerced = rect.right.coerceIn(left + 1, source.width)
        val bottomCoerced = rect.bottom.coerceIn(top + 1, source.height)
        val safeWidth = rightCoerced - left
        val safeHeight = bottomCoerced - top

        if (safeWidth < 16 || safeHeight < 16) return null

        val cropped = Bitmap.createBitmap(source, left, top, safeWidth, safeHeight)
        // Uses the unclamped rect origin, so crops from one photo saved in the same millisecond
        // get different names when their origins differ.
        val filename = "item_${System.currentTimeMillis()}_${rect.left}_${rect.top}.jpg"
        val file = File(photosDir(context), filename)
        file.outputStream().use { out ->
            cropped.compress(Bitmap.CompressFormat.JPEG, 88, out)
        }
        return file.absolutePath
    }

    /**
     * Persist a full bitmap (no crop) to file storage at source resolution and
     * return the saved file path.
     */
    fun saveFullBitmap(context: Context, source: Bitmap): String {
        val filename = "item_full_${System.currentTimeMillis()}.jpg"
        val file = File(photosDir(context), filename)
        file.outputStream().use { out ->
            source.compress(Bitmap.CompressFormat.JPEG, 88, out)
        }
        return file.absolutePath
    }
}
