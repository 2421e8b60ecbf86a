/*
 * Renders the DATA section of a list: a header, a row of up to three action buttons and an
 * optional status line. Each button appears only when its callback is supplied. Export and Import
 * open system document pickers through launchers supplied by the caller, while Share runs the text
 * callback in the given coroutine scope and passes the result to the share sheet. The status line
 * reads a MutableState shared with the caller, so the section redraws whenever that value changes.
 */
package com.selvora.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.emeraldDk
import com.selvora.app.rose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds callbacks, launchers, scope, context and state owned by the enclosing screen; a null
 * callback hides its button.
 */
internal class ActivityScreenDataSection(
    private val onExportJson: (suspend () -> String)?,
    private val onImportUri: ((Uri) -> Unit)?,
    private val onShareText: (suspend () -> String?)?,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val importResult: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = "DATA", modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 8.dp), color = AppColors.text3, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
        // Each visible button has weight 1f, so the row splits evenly among them: with Share
        // hidden, Export and Import each get half the width left after the 10 dp gap.
        Row(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
          // Only the callback's presence is checked; this class never calls onExportJson itself.
          if (onExportJson != null) {
            PillButton(label = "Export", icon = Icons.Default.FileUpload, containerColor = AppColors.chip, contentColor = AppColors.text1, modifier = Modifier.weight(1f), height = 44.dp, fontSize = 13.sp, onClick = onExportClick(exportLauncher = exportLauncher))
          }
          // As with export, only presence matters here; the chosen Uri arrives through the import
          // launcher, not through this class.
          if (onImportUri != null) {
            PillButton(label = "Import", icon = Icons.Default.FileDownload, containerColor = AppColors.chip, contentColor = AppColors.text1, modifier = Modifier.weight(1f), height = 44.dp, fontSize = 13.sp, onClick = onImportClick(importLauncher = importLauncher))
          }
          // The check smart-casts the private val, so onShareText can be passed on as non-null.
          if (onShareText != null) {
            PillButton(label = "Share", icon = Icons.Default.Share, containerColor = AppColors.chip, contentColor = AppColors.text1, modifier = Modifier.weight(1f), height = 44.dp, fontSize = 13.sp, onClick = onShareClick(scope = scope, onShareText = onShareText, context = context))
          }
        }
        // Reading the state's value here subscribes this composable, so a new import message
        // redraws the status line; null shows nothing.
        val result = importResult.value
        if (result != null) {
          // Messages mentioning a failure are shown in the warning color
          val resultColor = if (result.contains("fail", ignoreCase = true)) rose else emeraldDk
          // For example, "Import FAILED" matches case-insensitively and shows in rose, while any
          // other text shows in emeraldDk.
          Text(text = result, color = resultColor, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/** Opens the "create document" picker with a default file name; the launcher's result writes the JSON. */
private fun onExportClick(exportLauncher: ManagedActivityResultLauncher<String, Uri?>): () -> Unit =
    { exportLauncher.launch("selvora-export.json") }

/** Opens the document picker for a JSON file; the launcher's result asks for confirmation. */
private fun onImportClick(importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>): () -> Unit =
    { importLauncher.launch(arrayOf("application/json")) }

/** Builds the text inventory, then hands it to the system share sheet. A null text shares nothing. */
private fun onShareClick(scope: CoroutineScope, onShareText: suspend () -> String?, context: Context): () -> Unit = {
    scope.launch {
        // If the callback yields null, the coroutine ends before any Intent is built, so no share
        // sheet opens.
        val text = onShareText() ?: return@launch
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser shows the system picker each time instead of going straight to a default
        // target app.
        context.startActivity(Intent.createChooser(send, "Share inventory"))
    }
}
