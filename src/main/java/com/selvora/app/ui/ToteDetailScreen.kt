/*
 * Shows one tote's detail page. It looks the tote up by id in the lists passed in, then derives
 * its location and the items it holds. It draws a header in the tote's colour, a share-QR button,
 * a two-column grid of item cards and a floating add button. All data changes leave through
 * callbacks. The screen itself keeps only short-lived UI state: which card's menu is open, which
 * item is being renamed or deleted, and whether the tote delete dialog is up. A long press opens a
 * card menu whose choices set those ids. The dialogs at the end appear while an id is set, and
 * confirming one calls its callback and then clears the id.
 */
package com.selvora.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.Indigo100
import com.selvora.app.Indigo700
import com.selvora.app.Item
import com.selvora.app.Purple600
import com.selvora.app.Purple700
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.iconByName
import com.selvora.app.data.QrLabel

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ToteDetailScreen(
    toteId: Int, totes: List<Tote>, items: List<Item>, locations: List<StorageLocation>,
    onBack: () -> Unit, onItem: (Int) -> Unit, onAddItem: () -> Unit = {},
    onDelete: (Int) -> Unit = {}, onRenameItem: (Int, String) -> Unit = { _, _ -> },
    onDeleteItem: (Int) -> Unit = {}
) {
    // When no tote has this id, the function returns at once and draws nothing, so nothing below
    // runs for a missing tote.
    val tote = totes.firstOrNull { it.id == toteId } ?: return
    // This is null when no location matches. The header then leaves out the emoji, name and
    // separator, and the share call gets a null location name.
    val loc = locations.firstOrNull { it.id == tote.locationId }
    // Items are re-filtered on every recomposition. This one list feeds the header count, the QR
    // share, the grid and both delete dialogs.
    val toteItems = items.filter { it.toteId == toteId }
    val context = LocalContext.current
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Each card's menu expands only when this equals that card's id, so at most one menu is open
    // at a time.
    var menuItemId by remember { mutableStateOf<Int?>(null) }
    // A non-null value shows the rename dialog, and the value is the id sent to onRenameItem on
    // save.
    var renameItemId by remember { mutableStateOf<Int?>(null) }
    // This is seeded with the item's current name when Rename is chosen, so the field opens
    // pre-filled.
    var renameText by remember { mutableStateOf("") }
    // A non-null value asks for the item delete dialog, which shows only while the id still
    // matches an item in this tote.
    var deleteItemId by remember { mutableStateOf<Int?>(null) }

    // The outer Box lets the add button sit over the bottom-end corner of the column instead of
    // below the grid.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
        // The gradient runs from the tote's colour to the same colour at 70% alpha.
        HeroHeader(
            gradient = Brush.verticalGradient(listOf(tote.color, tote.color.copy(alpha = 0.7f))),
            onBack = onBack,
            eyebrow = {
                // The trash icon opens the delete confirmation dialog below.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "TOTE ${tote.number}",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    )
                    IconButton(onClick = { showDeleteDialog = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete tote")
                    }
                }
            }
        ) {
            Text(tote.label, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (loc != null) {
                    Text(loc.emoji, fontSize = 14.sp); Spacer(Modifier.width(6.dp))
                    Text(loc.name, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
                    Spacer(Modifier.width(8.dp))
                    Text("·", color = Color.White.copy(alpha = 0.5f), fontSize = 14.sp)
                    Spacer(Modifier.width(8.dp))
                }
                // This pluralises on the count: 0 gives "0 items", 1 gives "1 item" and 3 gives "3
                // items".
                Text("${toteItems.size} item${if (toteItems.size != 1) "s" else ""}",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }

        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
        ) {
            // It passes the tote's id, number, label, location name (or null) and item count,
            // along with the Android context, to QrLabel.shareToteLabel.
            PillButton(
                "Share QR label", Icons.Default.QrCode2, Indigo100, Indigo700, Modifier, 40.dp, 16.dp, 12.sp,
                onClick = { QrLabel.shareToteLabel(context, tote.id, tote.number, tote.label, loc?.name, toteItems.size) }
            )
        }

        // The 96dp bottom padding is more than the add button's 60dp plus its 24dp margin, which
        // is 84dp. This lets the last row scroll clear of the button.
        LazyVerticalGrid(columns = GridCells.Fixed(2), contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) { items(toteItems, key = { it.id }) {

            // A tap opens the item through onItem, while a long press only records the id, which
            // expands this card's menu.
            Box(
                Modifier.fillMaxWidth().clip(
                    RoundedCornerShape(20.dp)).background(AppColors.card).border(
                    1.dp, AppColors.border.copy(0.6f), RoundedCornerShape(20.dp)
                    ).combinedClickable(onClick = { onItem(it.id) }, onLongClick = { menuItemId = it.id })
            ) {
                ToteDetailScreenCardContent(it)

                // The menu sits inside the card's Box so it opens at that card. Dismissing it
                // clears the shared id.
                DropdownMenu(expanded = menuItemId == it.id, onDismissRequest = { menuItemId = null }) {
                    // Rename closes the menu before opening the dialog, so the two are never shown
                    // together.
                    DropdownMenuItem(
                        text = { Text("Rename") },
                        onClick = { menuItemId = null; renameItemId = it.id; renameText = it.name }
                    )

                    // This only records the id; nothing is deleted until the confirmation dialog's
                    // Delete is pressed.
                    DropdownMenuItem(
                        text = { Text("Delete", color = MaterialTheme.colorScheme.error) },
                        onClick = { menuItemId = null; deleteItemId = it.id }
                    )
                }
            }
        }}
        }

        // It is aligned within the outer Box, so it stays fixed while the grid scrolls.
        Box(Modifier.align(Alignment.BottomEnd).padding(24.dp)) {
            Box(
                Modifier.size(60.dp).clip(CircleShape).background(Brush.linearGradient(listOf(Purple600, Purple700))).clickable(onClick = onAddItem),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Add, contentDescription = "Add item to tote",
                    tint = Color.White, modifier = Modifier.size(28.dp)
                )
            }
        }
    }

    if (showDeleteDialog) {
        // Confirming calls onDelete with the tote id and then hides the dialog. The message
        // mentions the items only when the tote holds some, for example "and all 2 items".
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = { onDelete(toteId); showDeleteDialog = false }) {
                    Text("Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Cancel") }
            },
            title = { Text("Delete tote?") },
            text = {
                Text(
                    if (toteItems.isEmpty()) "Delete \"${tote.label}\"? This can't be undone."
                    else "Delete \"${tote.label}\" and all ${toteItems.size} item${if (toteItems.size != 1) "s" else ""}? This can't be undone."
                )
            }
        )
    }

    if (renameItemId != null) {
        // Save is disabled while the text is blank, so an empty or all-space name cannot be sent.
        // Any other text is passed as typed, without trimming.
        AlertDialog(
            onDismissRequest = { renameItemId = null },
            confirmButton = {
                TextButton(onClick = { onRenameItem(renameItemId!!, renameText); renameItemId = null }, enabled = renameText.isNotBlank()) {
                    Text("Save")
                }
            },
            dismissButton = { TextButton(onClick = { renameItemId = null }) { Text("Cancel") } },
            title = { Text("Rename item") },
            text = { OutlinedTextField(value = renameText, onValueChange = { renameText = it }, label = { Text("Name") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
        )
    }

    // The id is looked up again in this tote's current items. If it no longer matches one, no
    // dialog is drawn.
    deleteItemId?.let { id ->
        val item = toteItems.firstOrNull { it.id == id }
        if (item != null) {
            // Confirming sends the captured id to onDeleteItem and then clears deleteItemId to
            // close the dialog.
            AlertDialog(
                onDismissRequest = { deleteItemId = null },
                confirmButton = {
                    TextButton(onClick = { onDeleteItem(id); deleteItemId = null }) {
                        Text("Delete", color = MaterialTheme.colorScheme.error)
                    }
                },
                dismissButton = { TextButton(onClick = { deleteItemId = null }) { Text("Cancel") } },
                title = { Text("Delete item?") },
                text = { Text("Delete \"${item.name}\"? This can't be undone.") }
            )
        }
    }
}

/**
 * One item card's body: its icon in a circle tinted with the item's colour, its name and its state.
 */
@Composable
internal fun ToteDetailScreenCardContent(item: Item) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The item's photoColor is passed as given, together with a copy of it at 15% alpha.
        TintedIconCircle(iconByName(item.photoIconName), 44, 14, item.photoColor, item.photoColor.copy(alpha = 0.15f))

        // The name wraps to at most two lines and ends in an ellipsis, which keeps cards in the
        // same row from growing unevenly.
        Text(item.name, color = AppColors.text1, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )

        // The state label is cut to a single line with an ellipsis.
        Text(item.state.label, color = AppColors.text4, fontSize = 10.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}
