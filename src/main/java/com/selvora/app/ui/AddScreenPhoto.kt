/*
 * Handles photo intake for the add screen. launchCamera creates a cache file, stores its content
 * URI in shared state and opens the camera. processPhoto takes a chosen URI, clears earlier
 * detections, runs scanItems on the IO dispatcher and writes DetectionState entries back into
 * Compose state. Both functions read and write these MutableState values only through the small
 * helpers above them. suggestionChip shows one label with its confidence as a percentage.
 */
package com.selvora.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.selvora.app.indigo100
import com.selvora.app.indigo700
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun readUseAiPref(state: MutableState<Boolean>): Boolean = state.value

private fun writeUseAiPref(
        state: MutableState<Boolean>,
        value: Boolean,
) {
    state.value = value
}

private fun readPhotoUri(state: MutableState<Uri?>): Uri? = state.value

private fun setPhotoUri(
        state: MutableState<Uri?>,
        value: Uri,
) {
    state.value = value
}

private fun readDetections(
        state: MutableState<List<DetectionState>>,
): List<DetectionState> = state.value

private fun setDetections(
        state: MutableState<List<DetectionState>>,
        value: List<DetectionState>,
) {
    state.value = value
}

private fun readIsProcessing(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsProcessing(
        state: MutableState<Boolean>,
        value: Boolean,
) {
    state.value = value
}

private fun readScanCount(state: MutableState<Int>): Int = state.value

private fun writeScanCount(
        state: MutableState<Int>,
        value: Int,
) {
    state.value = value
}

// Runs detection on the chosen photo and replaces the detection list with the results.
internal fun processPhoto(
        scope: CoroutineScope,
        photoUri: MutableState<Uri?>,
        detections: MutableState<List<DetectionState>>,
        useAiPref: MutableState<Boolean>,
        isProcessing: MutableState<Boolean>,
        isOnline: Boolean,
        canScan: Boolean,
        onScanLimitHit: () -> Unit,
        context: Context,
        onScanUsed: () -> Unit,
        fullPhotoPath: MutableState<String?>,
        uri: Uri,
) {
    setPhotoUri(photoUri, uri)
    setDetections(detections, emptyList())
    // isProcessing becomes true only when AI use is on. With AI off the flag stays false, even
    // though scanItems still runs.
    writeIsProcessing(isProcessing, readUseAiPref(useAiPref))
    scope.launch {
        // Remote scanning is allowed only when AI use is on, the device is online and a scan is
        // available. For example, with AI on and online but canScan false, allowScan is false,
        // onScanLimitHit fires, and scanItems still runs with allowScan false.
        val allowScan = readUseAiPref(useAiPref) && isOnline && canScan
        if (readUseAiPref(useAiPref) && isOnline && !canScan) onScanLimitHit()
        val items =
                withContext(Dispatchers.IO) {
                    scanItems(context, uri, allowScan, onScanUsed, fullPhotoPath)
                }
        val states =
                if (items.isEmpty() && !readUseAiPref(useAiPref)) {
                    listOf(DetectionState(null, ""))
                } else {
                    items.map { item ->
                        DetectionState(
                                detected = item,
                                name = if (item.fromRemote) {
                                    // Only remote results get a prefilled name, taken from the
                                    // first label's first component. Local results, and remote
                                    // ones with no labels, start with "".
                                    item.labels.firstOrNull()?.first ?: ""
                                } else "",
                        )
                    }
                }
        // Both writes happen after withContext returns, on the scope's own dispatcher. If
        // scanItems throws, both are skipped and isProcessing keeps its earlier value.
        setDetections(detections, states)
        writeIsProcessing(isProcessing, false)
    }
}

internal fun launchCamera(
        context: Context,
        launcher: ManagedActivityResultLauncher<Uri, Boolean>,
        state: MutableState<Uri?>,
) {
    // mkdirs does nothing when the folder already exists. The millisecond timestamp gives each
    // capture its own file name.
    val photosDir = File(context.cacheDir, "photos")
    photosDir.mkdirs()
    val file = File(photosDir, "photo_${System.currentTimeMillis()}.jpg")
    // The authority must match a FileProvider declared as packageName plus ".provider". The
    // content URI lets the camera app write into this app's private cache file.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
    setPhotoUri(state, uri)
    // The URI is stored in state before launch, so it is already set when the Boolean capture
    // result arrives.
    launcher.launch(readPhotoUri(state)!!)
}

// One label suggestion of a detected item; the primary (top) label is drawn filled.
@Composable
internal fun suggestionChip(label: String, confidence: Float, onTap: () -> Unit, primary: Boolean) {
    Box(
        modifier = Modifier.clip(RoundedCornerShape(14.dp))
            .background(if (primary) indigo700 else indigo100)
            .clickable(onClick = onTap)
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        // Confidence is multiplied by 100 and truncated, so 0.876 shows as 87%. The primary chip
        // uses white text on indigo700, and the others use indigo700 text on indigo100.
        Text("$label · ${(confidence * 100).toInt()}%", color = if (primary) Color.White else indigo700, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
