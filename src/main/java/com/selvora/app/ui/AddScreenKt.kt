package com.selvora.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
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

private fun readDetections(
        state: MutableState<List<DetectionState>>,
): List<DetectionState> = state.value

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
private fun processAddScreen(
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
    // Old detections are cleared before the async work so stale results never show beside the new
    // photo.
    setDetections(detections, emptyList())
    // The busy flag is raised only when AI is enabled, so non-AI loads show no progress state.
    writeIsProcessing(isProcessing, readUseAiPref(useAiPref))
    scope.launch {
        val allowScan = readUseAiPref(useAiPref) && isOnline && canScan
        // The scan still goes ahead without remote detection here; this only reports that the
        // quota blocked it.
        if (readUseAiPref(useAiPref) && isOnline && !canScan) onScanLimitHit()
        val items =
                withContext(Dispatchers.IO) {
                    loadItems(context, uri, allowScan, onScanUsed, fullPhotoPath)
                }
        val states =
                if (items.isEmpty() && !readUseAiPref(useAiPref)) {
                    listOf(DetectionState(null, ""))
                } else {
                    items.map { item ->
                        DetectionState(
                                item = item,
                                selectedLabel = if (item.fromRemote) {
                                    item.labels.firstOrNull()?.first ?: ""
                                } else "",
                        )
                    }
                }
        setDetections(detections, states)
        writeIsProcessing(isProcessing, false)
    }
}

private fun launchCamera(
        context: Context,
        launcher: ManagedActivityResultLauncher<Uri, Boolean>,
        state: MutableState<Uri?>,
) {
    val photosDir = File(context.cacheDir, "photos")
    photosDir.mkdirs()
    val file = File(photosDir, "photo_${System.currentTimeMillis()}.jpg")
    // The authority must match the provider declared under the package name plus ".provider".
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
    setPhotoUri(state, uri)
    launcher.launch(readPhotoUri(state)!!)
}
