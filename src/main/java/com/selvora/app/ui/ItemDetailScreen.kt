package com.selvora.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selvora.app.Item
import com.selvora.app.ItemState
import com.selvora.app.MovementEvent
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.amber600
import com.selvora.app.indigo700
import com.selvora.app.indigo900
import com.selvora.app.roseDk

@Composable
fun ItemDetailScreen(
    itemId: Int,
    items: List<Item>,
    totes: List<Tote>,
    locations: List<StorageLocation>,
    movements: List<MovementEvent>,
    onBack: () -> Unit,
    onCheckOut: (Int) -> Unit,
    onReturn: (Int) -> Unit,
    onMarkMissing: (Int) -> Unit,
    onDelete: (Int) -> Unit = {},
    onRename: (String) -> Unit = {}
)
{
    // With no matching id, for example once the item has been deleted, the screen emits nothing,
    // and neither dialog is shown.
    val item = items.find { it.id == itemId } ?: return
    // Plain remember keeps dialog visibility across recompositions but not across configuration
    // changes.
    var showDeleteDialog = remember { mutableStateOf(false) }
    var showRenameDialog = remember { mutableStateOf(false) }
    // Keyed on the current name, so the draft resets to the stored name whenever the item's name
    // changes, such as after a rename is applied. Edits in progress are lost if that happens while
    // the dialog is open.
    var renameText = remember(item.name) { mutableStateOf(item.name) }
    val tote = totes.find { it.id == item.toteId }
    // Null when the item has no matching tote or the tote's location id matches nothing.
    val location = tote?.let { t -> locations.find { it.id == t.locationId } }
    val itemMovements = movements.filter { it.itemId == itemId }

    // These when blocks cover every ItemState, so a new state needs a branch in both.
    val heroColor = when (item.state) {
        ItemState.IN_TOTE     -> indigo700
        ItemState.CHECKED_OUT -> amber600
        ItemState.MISSING     -> roseDk
    }
    val heroDark = when (item.state) {
        ItemState.IN_TOTE     -> indigo900
        ItemState.CHECKED_OUT -> Color(0xFF92400E)
        ItemState.MISSING     -> Color(0xFF7F1D1D)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 40.dp)
    ) {
        // ── Hero ──────────────────────────────────────────────────────────
        item { heroSection(heroDark, heroColor, item, onBack, showRenameDialog, showDeleteDialog, tote, location) }

        // ── Action row ────────────────────────────────────────────────────
        item { actionSection(item, onCheckOut, itemId, onMarkMissing, onReturn) }

        // ── Movement history header ───────────────────────────────────────
        item { itemMovementsHeader() }

        // An empty history still gets one row, so the header is never left with nothing under it.
        if (itemMovements.isEmpty()) {
            item { noMovementsMessage() }
        } else {
            items(itemMovements.size) { idx -> movementItem(itemMovements[idx]) }
        }
    }

    // The dialogs are composed after the list, outside its scroll content.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(onClick = { onDelete(itemId); showDeleteDialog.value = false }) {
                    deleteButtonLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) { cancelDeleteLabel() }
            },
            title = { deleteDialogTitle() },
            text = { Text("Delete \"" + item.name + "\"? This can't be undone.") }
        )
    }

    if (showRenameDialog.value) {
        AlertDialog(
            onDismissRequest = { showRenameDialog.value = false },
            confirmButton = {
                TextButton(onClick = { onRename(renameText.value); showRenameDialog.value = false }, enabled = renameText.value.isNotBlank()) {
                    renameButtonLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { showRenameDialog.value = false }) { cancelRenameLabel() }
            },
            title = { renameDialogTitle() },
            text = {
                OutlinedTextField(
                    value = renameText.value,
                    onValueChange = { renameText.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { renameFieldLabel() },
                    singleLine = true
                )
            }
        )
    }
}

@Composable
private fun heroSection(heroDark: Color, heroColor: Color, item: Item, onBack: () -> Unit, showRenameDialog: MutableState<Boolean>, showDeleteDialog: MutableState<Boolean>, tote: Tote?, location: StorageLocation?)
{
}

@Composable
private fun actionSection(item: Item, onCheckOut: (Int) -> Unit, itemId: Int, onMarkMissing: (Int) -> Unit, onReturn: (Int) -> Unit)
{
}

@Composable
private fun itemMovementsHeader()
{
}

@Composable
private fun noMovementsMessage()
{
}

@Composable
private fun movementItem(movement: MovementEvent)
{
}

@Composable
private fun deleteButtonLabel()
{
}

@Composable
private fun cancelDeleteLabel()
{
}

@Composable
private fun deleteDialogTitle()
{
}

@Composable
private fun renameButtonLabel()
{
}

@Composable
private fun cancelRenameLabel()
{
}

@Composable
private fun renameDialogTitle()
{
}

@Composable
private fun renameFieldLabel()
{
}
