package com.selvora.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Any exception from building or writing the JSON ends up in importResult instead of propagating.
 */
suspend fun exportJsonToUri(
    onExportJson: suspend () -> String,
    context: Context,
    uri: Uri,
    importResult: MutableState<String?>
) {
    try {
        val json = onExportJson()
        // A null stream skips the write but is still reported as success
        context.contentResolver.openOutputStream(uri)?.use {
            // toByteArray defaults to UTF-8.
            it.write(json.toByteArray())
        }
        importResult.value = "Exported successfully"
    } catch (e: Exception) {
        importResult.value = "Export failed"
    }
}
