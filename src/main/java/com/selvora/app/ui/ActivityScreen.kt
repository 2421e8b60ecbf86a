/*
 * Renders the activity feed: a header, then one lazy list holding long-checked-out items, an empty
 * hint, a plan-limit banner, one row per movement and a data section for JSON export and import.
 * Export asks the system create-document picker for a target and hands the chosen Uri to
 * exportJsonToUri in a coroutine. Import asks the open-document picker for a file, parks its Uri
 * and passes it to onImportUri only after the user confirms a replace-all dialog. Taps on stale
 * items, and on movement rows whose item id is not 0, report that id through onItem.
 */
package com.selvora.app.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.HISTORY_DAYS_FREE
import com.selvora.app.Item
import com.selvora.app.Purple100
import com.selvora.app.Purple600
import com.selvora.app.amber600
import com.selvora.app.ItemState
import com.selvora.app.MovementEvent
import kotlinx.coroutines.launch

/** Movement/scan history feed with JSON export and import.
 *  When history is limited, an upgrade banner is shown. */
@Composable
fun ActivityScreen(items: List<Item>,
                   movements: List<MovementEvent>,
                   historyLimited: Boolean = false,
                   onItem: (Int) -> Unit, onUpgrade: () -> Unit = {},
                   onExportJson: (suspend () -> String)? = null,
                   onImportUri: ((Uri) -> Unit)? = null,
                   onShareText: (suspend () -> String)? = null) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Nullable message state shared by exportJsonToUri and the data section. Confirming an import
    // resets it to null.
    val importResult = remember { mutableStateOf<String?>(null) }
    val showImportConfirm = remember { mutableStateOf(false) }
    // Holds the picked file between the picker callback and the dialog. Cancel and dismiss clear
    // it, so a later confirm cannot import a stale choice.
    val pendingImportUri = remember { mutableStateOf<Uri?>(null) }

    // Items checked out for more than 14 days.
    val stale = items.filter { it.state == ItemState.CHECKED_OUT && it.checkedOutDays > 14 }

    // The picker delivers a null Uri when the user backs out, and then nothing is written. If
    // onExportJson is null, a chosen file is also left untouched. The coroutine runs in the
    // composition's scope, so it is cancelled if this screen leaves composition.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri: Uri? ->
        if (uri != null) {
            // The producer is a suspend function, which is why the write is launched in a
            // coroutine rather than run in the callback.
            onExportJson?.let { producer ->
                scope.launch {
                    exportJsonToUri(producer, ctx, uri, importResult)
                }
            }
        }
    }

    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) {
            // Setting the Uri before raising the flag means the dialog's confirm button always
            // finds the Uri it is meant to import.
            pendingImportUri.value = uri
            showImportConfirm.value = true
        }
    }

    // The header column keeps its natural height. The LazyColumn's weight(1f) gives the list all
    // remaining height, so only the list scrolls.
    Column(Modifier.fillMaxSize().background(AppColors.bg)) {
    Column(Modifier.fillMaxWidth().background(AppColors.bg).statusBarsPadding().padding(horizontal = 20.dp, vertical = 20.dp)) {
        Text("Activity", color = AppColors.text1, fontSize = 28.sp,
            fontWeight = FontWeight.Bold)
        Text("Every move and search, in order.", color = AppColors.text3, fontSize = 13.sp)
    }
    // The 96dp bottom padding leaves empty space below the last entry.
    LazyColumn(modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(bottom = 96.dp)) {
        // Long-checked-out items, each opening its item.
        if (stale.isNotEmpty()) {
            // The whole stale section is one lazy item, so all of its rows compose together rather
            // than lazily.
            item { staleSection(stale, onItem) }
        }
        // Only the movement rows depend on this check. The stale section, banner and data section
        // still show when there are no movements.
        if (movements.isEmpty()) item { emptyHint() }
        // History is limited; offer an upgrade.
        if (historyLimited) {
            item { historyLimitedBanner(onUpgrade) }
        }
        // Movements render in the order the caller supplies; nothing here sorts or filters them.
        items(movements) { MovementRow(it, onItem) }
        // Export and import are always available.
        item { ActivityScreenDataSection(onExportJson, onImportUri, onShareText, exportLauncher, importLauncher, scope, ctx, importResult)(this) }
    }
    }

    // Confirm before importing the picked file.
    if (showImportConfirm.value) {
        // The dialog sits outside the column so it overlays the whole screen. Confirm reads the
        // pending Uri and does nothing if it is null or onImportUri is absent.
        AlertDialog(
            onDismissRequest = {
                showImportConfirm.value = false
                pendingImportUri.value = null
            },
            confirmButton = {
                TextButton(onClick = {
                    pendingImportUri.value?.let { uri -> onImportUri?.invoke(uri) }
                    importResult.value = null
                    showImportConfirm.value = false
                }) { importConfirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = {
                    showImportConfirm.value = false
                    pendingImportUri.value = null
                }) { importCancelLabel() }
            },
            title = { importDialogTitle() },
            text = { importDialogText() }
        )
    }
}

/** Items checked out for over two weeks, each row opening its item. */
@Composable
private fun staleSection(stale: List<Item>, onItem: (Int) -> Unit) {
    Column {
        SectionHeader("CHECKED OUT 2+ WEEKS")
        // The strict greater-than filter applies here. An item out exactly 14 days is left out,
        // while one out 15 days is listed as "15 days out".
        stale.forEach { item ->
            Row(
                Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp)).background(AppColors.card)
                    .clickable { onItem(item.id) }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ItemThumb(item, 40.dp)
                // weight(1f) lets the name take the free width, which pushes the day count to the
                // row's end. Long names are cut to one line with an ellipsis.
                Text(item.name, color = AppColors.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).padding(horizontal = 10.dp))
                Text("${item.checkedOutDays} days out", color = amber600, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun emptyHint() {
    Text("Check an item out or back in and it shows up here, newest first.", color = AppColors.text4,
        fontSize = 12.sp, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
}

/** Free plan: only the last days are listed; the row opens the upgrade offer. */
@Composable
private fun historyLimitedBanner(onUpgrade: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(Purple100)
            .clickable(onClick = onUpgrade).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the banner text beside it already says what
        // it means.
        Icon(Icons.Default.Lock, null, Modifier.size(16.dp), Purple600)
        // The day count comes from HISTORY_DAYS_FREE, so the wording follows that constant.
        Text("Showing the last $HISTORY_DAYS_FREE days", color = Purple600, fontSize = 13.sp,
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp))
        Text("Upgrade", color = Purple600, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * One movement: its type's icon and colour, the item name, what happened and when. Search entries
 * carry item id 0 and open nothing.
 */
@Composable
fun MovementRow(movement: MovementEvent, onItem: (Int) -> Unit) {
    // clickable comes before padding, so the padded area is tappable too. Rows with item id 0 are
    // composed with clicking disabled, so onItem is never called with 0 from here.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = movement.itemId != 0) { onItem(movement.itemId) }
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The circle uses the movement type's colour at 15% alpha, with the icon in the full
        // colour on top.
        Box(Modifier.size(36.dp).clip(CircleShape).background(movement.type.color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center) {
            Icon(movement.type.icon, null, Modifier.size(18.dp), movement.type.color)
        }
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(movement.itemName, color = AppColors.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The type label and the detail text are joined with a middle dot on one line.
            Text("${movement.type.label} · ${movement.detail}", color = AppColors.text3, fontSize = 12.sp)
        }
        Text(humanDays(movement.daysAgo), color = AppColors.text4, fontSize = 11.sp)
    }
}

@Composable
private fun importConfirmLabel() {
    // The error colour marks confirming as the destructive choice.
    Text("Import", color = MaterialTheme.colorScheme.error)
}

@Composable
private fun importCancelLabel() {
    Text("Cancel")
}

@Composable
private fun importDialogTitle() {
    // The title and body warn that the import replaces everything, because confirming passes the
    // file straight to onImportUri with no further check on this screen.
    Text("Replace all data?")
}

@Composable
private fun importDialogText() {
    Text("Every location, tote, item and history entry is replaced by the file's contents. This can't be undone.")
}
