/*
 * Shows one tote as a card and runs its rename and delete flows. Three remembered states drive the
 * overflow menu and two dialogs. Each menu choice first closes the menu, then sets the state that
 * opens its dialog. Each dialog's confirm calls the caller's callback and then clears that state.
 * The dialogs come after the Card in the same composable, so they live and recompose together with
 * it. The count and preview icons come from the items list exactly as it is passed in, and the
 * card itself keeps no tote data.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.Item
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.iconByName

/**
 * Home's card for one tote: number, label, location, the icons of its first four items and its
 * item count. A tap opens the tote; the menu renames it, or deletes it with its items once
 * confirmed.
 */
@Composable
internal fun ToteCard(
    tote: Tote,
    items: List<Item>,
    location: StorageLocation?,
    onTap: () -> Unit,
    onRename: (String) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both menu actions set this back to false before they open a dialog, so the menu and a dialog
    // never show at the same time.
    var menuOpen by remember { mutableStateOf(false) }
    // Null while the rename dialog is closed; otherwise the text being edited.
    var renameText by remember { mutableStateOf<String?>(null) }
    // onDelete is reached only through the dialog this flag shows, so a delete always needs a
    // second tap.
    var confirmDelete by remember { mutableStateOf(false) }

    // The whole card sends taps to onTap. The IconButton inside takes its own clicks, so tapping
    // the menu icon opens the menu and not the tote.
    Card(
        onClick = onTap,
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // The top and end padding are small so the menu button sits close to the corner. The label
        // column and the bottom row add 10dp on the end, so text gets 4 + 10 = 14dp on the right,
        // the same as the 14dp start.
        Column(Modifier.fillMaxSize().padding(start = 14.dp, top = 4.dp, end = 4.dp, bottom = 14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The clip comes before the background, so the tote colour fills only the rounded
                // badge.
                Box(
                    Modifier.clip(RoundedCornerShape(8.dp)).background(tote.color)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    Text("#${tote.number}", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                // The weighted spacer takes the free width and pushes the menu button to the end
                // of the row.
                Spacer(Modifier.weight(1f))
                // The menu sits in its own Box so it anchors to the button.
                Box {
                    IconButton(onClick = { menuOpen = true }) {
                        // Putting the label in the description tells screen readers which tote's
                        // menu each button opens.
                        Icon(Icons.Default.MoreVert, "${tote.label} options", tint = AppColors.text3)
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Rename fills the dialog field with the current label, so the user edits
                        // it rather than typing from empty.
                        DropdownMenuItem(
                            text = { Text("Rename") },
                            onClick = { menuOpen = false; renameText = tote.label },
                        )
                        DropdownMenuItem(
                            text = { Text("Delete", color = MaterialTheme.colorScheme.error) },
                            onClick = { menuOpen = false; confirmDelete = true },
                        )
                    }
                }
            }
            Column(Modifier.padding(end = 10.dp)) {
                // Long labels wrap to at most two lines and then end in an ellipsis.
                Text(
                    tote.label, color = AppColors.text1, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // Left out when the tote's locationId matches no location.
                location?.let {
                    Text(
                        "${it.emoji} ${it.name}", color = AppColors.text3, fontSize = 12.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // This spacer takes the height left in the column, so the icon row sits at the bottom
            // when the card is given a fixed height.
            Spacer(Modifier.weight(1f))
            Row(Modifier.fillMaxWidth().padding(end = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only the first four items in list order get an icon. With 7 items, four icons
                // show and the count still reads "7 items".
                items.take(4).forEach {
                    // Each item's stored icon name is turned into a vector by iconByName and
                    // tinted with the item's own colour.
                    Icon(iconByName(it.photoIconName), null, Modifier.size(16.dp), tint = it.photoColor)
                    Spacer(Modifier.width(4.dp))
                }
                Spacer(Modifier.weight(1f))
                // Only exactly one item drops the "s": 0 reads "0 items", 1 reads "1 item", 3
                // reads "3 items".
                Text(
                    "${items.size} item${if (items.size == 1) "" else "s"}",
                    color = AppColors.text2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    // The dialog is shown as long as renameText is not null. Each keystroke writes renameText,
    // which recomposes the dialog with the new text. Save is disabled while the text is blank, so
    // "   " cannot be saved. It passes the trimmed text, so "  Garage " is saved as "Garage". Save
    // and Cancel both set the state back to null.
    renameText?.let { text ->
        AlertDialog(
            onDismissRequest = { renameText = null },
            confirmButton = {
                TextButton(onClick = { onRename(text.trim()); renameText = null }, enabled = text.isNotBlank()) {
                    Text("Save")
                }
            },
            dismissButton = { TextButton(onClick = { renameText = null }) { Text("Cancel") } },
            title = { Text("Rename tote") },
            text = {
                OutlinedTextField(
                    value = text, onValueChange = { renameText = it }, label = { Text("Label") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }

    // The message depends on the item count. An empty tote gets no count, one item reads "all 1
    // item" and four read "all 4 items". Confirm calls onDelete before it closes the dialog.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { onDelete(); confirmDelete = false }) {
                    // The error colour marks the confirm action as destructive, the same as the
                    // Delete menu entry.
                    Text("Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Cancel") } },
            title = { Text("Delete tote?") },
            text = {
                Text(
                    if (items.isEmpty()) "Delete \"${tote.label}\"? This can't be undone."
                    else "Delete \"${tote.label}\" and all ${items.size} item${if (items.size != 1) "s" else ""}? This can't be undone."
                )
            },
        )
    }
}
