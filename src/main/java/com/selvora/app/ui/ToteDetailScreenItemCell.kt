/*
 * Draws one grid cell for an item and runs its long-press context menu through shared state
 * holders. A tap passes the item to the item callback, while a long press stores the item's id in
 * the menu state, which expands the dropdown of the cell whose id matches. Choosing Rename fills
 * the rename text and rename id, and choosing Delete sets the delete id. Each choice, like
 * dismissing the menu, resets the menu id to null so the dropdown collapses.
 */
package com.selvora.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvora.app.Item

class ToteDetailScreenItemCell(
    private val items: List<Item>,
    private val menuItemIdState: MutableState<Int?>,
    private val onItem: (Item) -> Unit,
    private val renameTextState: MutableState<String>,
    private val renameItemIdState: MutableState<Int?>,
    private val deleteItemIdState: MutableState<Int?>
) {
    /**
     * The opt-in covers combinedClickable, which lets the card tell a tap from a long press.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Indexing throws if index is outside items, so the grid's item count must come from this
        // same list.
        val item = items[index]
        Box {
            Card(
                modifier =
                    Modifier.combinedClickable(
                        onLongClick = menuOpenClick(menuItemIdState, item),
                        onClick = openItemClick(onItem, item)
                    ),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = AppColors.card),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
            ) { ToteDetailScreenCardContent(item) }
            // The context menu is shown for the item whose id is stored in the menu state.
            DropdownMenu(
                expanded = menuItemIdState.value == item.id,
                onDismissRequest = menuDismiss(menuItemIdState)
            ) {
                DropdownMenuItem(
                    text = { Text("Rename") },
                    onClick =
                        renameClick(item, renameTextState, renameItemIdState, menuItemIdState),
                    leadingIcon = { Icon(Icons.Default.Edit, null) }
                )
                // This only records which item to delete and closes the menu, so nothing is
                // removed here.
                DropdownMenuItem(
                    text = { Text("Delete") },
                    onClick = {
                        deleteItemIdState.value = item.id
                        menuItemIdState.value = null
                    },
                    leadingIcon = { Icon(Icons.Default.Delete, null) }
                )
            }
        }
    }
}

/**
 * Storing the id replaces any earlier one, so a long press on another cell moves the menu there.
 */
private fun menuOpenClick(menuItemIdState: MutableState<Int?>, item: Item): () -> Unit =
    { menuItemIdState.value = item.id }

private fun openItemClick(onItem: (Item) -> Unit, item: Item): () -> Unit = { onItem(item) }

/**
 * This is called when the menu is dismissed, for example by tapping outside it.
 */
private fun menuDismiss(menuItemIdState: MutableState<Int?>): () -> Unit = { menuItemIdState.value = null }

// Opens the rename dialog with the item's current name and closes the menu.
private fun renameClick(
    item: Item,
    renameTextState: MutableState<String>,
    renameItemIdState: MutableState<Int?>,
    menuItemIdState: MutableState<Int?>
): () -> Unit = {
    renameTextState.value = item.name
    renameItemIdState.value = item.id
    menuItemIdState.value = null
}
