/*
 * Shows one item's details as a scrolling screen: a header tinted by the item's state, action
 * buttons for that state, its movement history, and delete and rename dialogs. ItemDetailScreen
 * finds the item, its tote and the tote's location in the lists it is given, then passes them to
 * the section composables below. Dialog visibility and the rename draft are remembered state;
 * heroSection sets the two flags from its icon buttons, and the dialogs at the end of
 * ItemDetailScreen read them. Every change leaves through the callbacks, so the screen itself
 * never edits a list.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.Amber100
import com.selvora.app.EmeraldBg
import com.selvora.app.Item
import com.selvora.app.ItemState
import com.selvora.app.MovementEvent
import com.selvora.app.RoseBg
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.amber600
import com.selvora.app.emeraldDk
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
    // When no item has this id, the screen returns before remembering anything and draws nothing,
    // such as once the caller's list no longer holds a deleted item.
    val item = items.find { it.id == itemId } ?: return
    // Both flags survive recomposition and are handed to heroSection, whose icon buttons open the
    // dialogs drawn below.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showRenameDialog = remember { mutableStateOf(false) }
    // Keyed on item.name, so the draft is rebuilt whenever the name changes, for example after a
    // saved rename; while the name stays the same, an unsaved draft is kept across closing and
    // reopening the dialog.
    val renameText = remember(item.name) { mutableStateOf(item.name) }
    // Null when no tote matches item.toteId; the header then leaves out the tote line.
    val tote = totes.find { it.id == item.toteId }
    // Null both when the tote is missing and when no location matches the tote's locationId.
    val location = tote?.let { t -> locations.find { it.id == t.locationId } }
    // Keeps the order in which movements were passed in; nothing here sorts them.
    val itemMovements = movements.filter { it.itemId == itemId }

    // A when expression with no else must cover every ItemState, so adding a state forces both
    // colour mappings to be updated.
    val heroColor = when (item.state) {
        ItemState.IN_TOTE     -> indigo700
        ItemState.CHECKED_OUT -> amber600
        ItemState.MISSING     -> roseDk
    }
    // Darker partner of heroColor; heroSection runs its vertical gradient from this colour at the
    // top to heroColor below.
    val heroDark = when (item.state) {
        ItemState.IN_TOTE     -> indigo900
        ItemState.CHECKED_OUT -> Color(0xFF92400E)
        ItemState.MISSING     -> Color(0xFF7F1D1D)
    }

    // The 40 dp bottom padding lets the last history row scroll clear of the screen's bottom edge.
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

        // With an empty history a single placeholder row takes the place of the list, so the
        // header never stands alone.
        if (itemMovements.isEmpty()) {
            item { noMovementsMessage() }
        } else {
            // Rows are produced by index; each index reads back into itemMovements, so a list of 3
            // yields rows 0, 1 and 2 in list order.
            items(itemMovements.size) { idx -> movementItem(itemMovements[idx]) }
        }
    }

    // Confirming calls onDelete with the id before closing; dismissing or tapping outside only
    // clears the flag.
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

    // Save stays disabled while the draft is empty or only whitespace, so onRename never gets a
    // blank name; the draft is passed untrimmed, and onRename receives only the text, not the id.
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

/**
 * Builds the header from the colours and lookups made in ItemDetailScreen; tote and location may
 * each be null.
 */
@Composable
private fun heroSection(heroDark: Color, heroColor: Color, item: Item, onBack: () -> Unit, showRenameDialog: MutableState<Boolean>, showDeleteDialog: MutableState<Boolean>, tote: Tote?, location: StorageLocation?)
{
    HeroHeader(
        gradient = Brush.verticalGradient(listOf(heroDark, heroColor)),
        onBack = onBack,
        actionButton = {
            IconButton(onClick = ShowRenameDialogAction(showRenameDialog)) {
                Icon(Icons.Default.Edit, contentDescription = "Rename item", tint = Color.White)
            }
            IconButton(onClick = ShowDeleteDialogAction(showDeleteDialog)) {
                Icon(Icons.Default.Delete, contentDescription = "Delete item", tint = Color.White)
            }
        }
    ) {
        ItemThumb(item, 72.dp)
        Spacer(Modifier.height(12.dp))
        Text(item.name, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Icon(item.state.icon, null, Modifier.size(16.dp), Color.White)
            Text(item.state.label, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        // The tote line is left out when the tote is not found, its location part when that is not.
        if (tote != null) {
            Spacer(Modifier.height(4.dp))
            // With tote 3 labelled Garage and a found location, this reads Tote 3 · Garage ·
            // followed by the location's emoji and name; with no location it stops after the
            // label.
            Text("Tote ${tote.number} · ${tote.label}" + (location?.let { " · ${it.emoji} ${it.name}" } ?: ""),
                color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
        }
    }
}

/**
 * In the tote: check out or mark missing. Checked out: return or mark missing. Missing: found it,
 * which returns it to its tote.
 */
@Composable
private fun actionSection(item: Item, onCheckOut: (Int) -> Unit, itemId: Int, onMarkMissing: (Int) -> Unit, onReturn: (Int) -> Unit)
{
    // Every button gets weight 1, so two buttons split the row in half and the single MISSING
    // button fills it.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        when (item.state) {
            ItemState.IN_TOTE -> {
                // Each button shows the icon of the state it leads to, not of the current state.
                PillButton("Check out", ItemState.CHECKED_OUT.icon, Amber100, amber600, Modifier.weight(1f), 44.dp, 16.dp, 13.sp, CheckOutAction(onCheckOut, itemId))
                PillButton("Mark missing", ItemState.MISSING.icon, RoseBg, roseDk, Modifier.weight(1f), 44.dp, 16.dp, 13.sp, MarkMissingAction(onMarkMissing, itemId))
            }
            ItemState.CHECKED_OUT -> {
                PillButton("Return", ItemState.IN_TOTE.icon, EmeraldBg, emeraldDk, Modifier.weight(1f), 44.dp, 16.dp, 13.sp, ReturnAction(onReturn, itemId))
                // A separate action type is used here than for an item still in its tote, though
                // both end in onMarkMissing.
                PillButton("Mark missing", ItemState.MISSING.icon, RoseBg, roseDk, Modifier.weight(1f), 44.dp, 16.dp, 13.sp, MarkCheckedOutMissingAction(onMarkMissing, itemId))
            }
            // Found it reuses onReturn, the same callback as Return for a checked-out item.
            ItemState.MISSING ->
                PillButton("Found it", ItemState.IN_TOTE.icon, EmeraldBg, emeraldDk, Modifier.weight(1f), 44.dp, 16.dp, 13.sp, FoundItAction(onReturn, itemId))
        }
    }
}

@Composable
private fun itemMovementsHeader()
{
    SectionHeader("HISTORY")
}

@Composable
private fun noMovementsMessage()
{
    // Takes the row after the HISTORY header when itemMovements is empty.
    Text("No movements yet", color = AppColors.text3, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
}

@Composable
private fun movementItem(movement: MovementEvent)
{
    // The middle column takes the spare width, pushing the time text to the right edge.
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(movement.type.icon, null, Modifier.size(18.dp), movement.type.color)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(movement.type.label, color = AppColors.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(movement.detail, color = AppColors.text3, fontSize = 12.sp)
        }
        // humanDays turns the event's daysAgo count into the short label shown here.
        Text(humanDays(movement.daysAgo), color = AppColors.text4, fontSize = 11.sp)
    }
}

@Composable
private fun deleteButtonLabel()
{
    // The theme's error colour marks this as the destructive choice in the delete dialog.
    Text("Delete", color = MaterialTheme.colorScheme.error)
}

@Composable
private fun cancelDeleteLabel()
{
    Text("Cancel")
}

@Composable
private fun deleteDialogTitle()
{
    Text("Delete item?")
}

@Composable
private fun renameButtonLabel()
{
    // Label of the confirm button, which is disabled while the draft is blank.
    Text("Save")
}

@Composable
private fun cancelRenameLabel()
{
    Text("Cancel")
}

@Composable
private fun renameDialogTitle()
{
    Text("Rename item")
}

@Composable
private fun renameFieldLabel()
{
    Text("Name")
}
