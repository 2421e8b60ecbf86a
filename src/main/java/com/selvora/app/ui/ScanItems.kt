/*
 * Decodes a photo URI, saves the full image, and optionally runs detection on the bitmap,
 * returning the items it found.
 */
package com.selvora.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selvora.app.data.DetectedItem
import com.selvora.app.data.Detector
import com.selvora.app.data.PhotoStore

internal suspend fun scanItems(
    context: Context,
    uri: Uri,
    useAi: Boolean,
    onScanUsed: () -> Unit,
    fullPhotoPath: MutableState<String?>,
): List<DetectedItem> {
    // If the URI can't be decoded, the function returns an empty list and leaves fullPhotoPath
    // unchanged.
    val bitmap = PhotoStore.decodeBitmap(context, uri) ?: return emptyList()
    // Save the full photo before any detection runs.
    fullPhotoPath.value = PhotoStore.saveFullBitmap(context, bitmap)
    // onScanUsed fires only when useAi is true and detection found at least one item; with useAi
    // false the result is always empty.
    return if (useAi) Detector.detectAndLabel(context, bitmap).also { if (it.isNotEmpty()) onScanUsed() } else emptyList()
}
