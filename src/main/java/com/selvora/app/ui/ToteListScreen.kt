/*
 * Shows storage totes as a two-column grid of cards under a header, with a dialog for adding a new
 * tote. ToteListScreen gets totes, items and locations as plain lists, picks out each tote's items
 * by toteId and its location by locationId, and passes them to ToteGridCard. The header's "New"
 * action sets a local flag that opens NewToteDialogInternal. The dialog collects a number, a label
 * and either an existing location id or a new location name, then passes them to onAddTote, and
 * the screen closes the dialog. Nothing is stored here; every change leaves through the callbacks.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.selvora.app.Item
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.amber100
import com.selvora.app.amber600
import com.selvora.app.purple600

/**
 * Start and end colour pairs for the placeholder background of cards with no item photos;
 * ToteGridCard picks one by tote id modulo the list size, so a given id maps to the same pair on
 * every composition.
 */
private val TOTE_GRADIENTS = listOf(
    Color(0xFF7C3AED) to Color(0xFF4F46E5),
    Color(0xFFEA580C) to Color(0xFFD97706),
    Color(0xFF16A34A) to Color(0xFF0D9488),
    Color(0xFF2563EB) to Color(0xFF0EA5E9),
    Color(0xFFE11D48) to Color(0xFFDB2777),
    Color(0xFF7C3AED) to Color(0xFF9333EA),
    Color(0xFF0891B2) to Color(0xFF0284C7),
    Color(0xFFCA8A04) to Color(0xFFD97706),
)

/**
 * onAddTote defaults to a no-op, so the dialog still opens and closes when a caller omits it; its
 * arguments come in the order number, label, locationId, newLocationName.
 */
@Composable
fun ToteListScreen(
    totes: List<Tote>,
    items: List<Item>,
    locations: List<StorageLocation>,
    onBack: () -> Unit,
    onTote: (Int) -> Unit,
    onAddTote: (Int, String, Int?, String?) -> Unit = { _, _, _, _ -> },  // number, label, locationId, newLocationName
) {
    // Plain remember rather than rememberSaveable, so an open dialog is not restored after a
    // configuration change.
    var showToteDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg),
    ) {
        // The subtitle makes each count plural on its own, e.g. one tote and no items reads "1
        // tote · 0 items", and three totes with one item reads "3 totes · 1 item"; the item count
        // is over every item passed in, not only those in a tote.
        HeroHeader(
            gradient = Brush.verticalGradient(
                listOf(Color(0xFF2D0E7A), Color(0xFF4F1FBB), Color(0xFF3730A3))
            ),
            onBack = onBack,
            actionButton = {
                Surface(
                    onClick = { showToteDialog = true },
                    shape = RoundedCornerShape(20.dp),
                    color = Color.White.copy(alpha = 0.2f),
                ) {
                    Row(
                        Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No content description, because the "New" text beside the icon already
                        // names the action.
                        Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp), tint = Color.White)
                        Spacer(Modifier.width(4.dp))
                        Text("New", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            },
            subContent = {
                Text(
                    "All Totes",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "${totes.size} tote${if (totes.size == 1) "" else "s"} · " +
                        "${items.size} item${if (items.size != 1) "s" else ""}",
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 14.sp,
                )
            },
        )

        // Fixed two columns fill the height left below the header inside the Column, and the grid
        // scrolls on its own.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying by tote id keeps each card's state with its tote when the list reorders;
            // Compose's lazy layouts require these keys to be unique, so two totes with the same
            // id would throw.
            items(totes, key = { it.id }) { tote ->
                val toteItems = items.filter { it.toteId == tote.id }
                // Null when no location has the tote's locationId, and then the card simply leaves
                // the location out of its info line.
                val loc = locations.firstOrNull { it.id == tote.locationId }

                ToteGridCard(
                    tote = tote,
                    items = toteItems,
                    location = loc,
                    onClick = { onTote(tote.id) },
                )
            }
        }
    }

    if (showToteDialog) {
        // Next number is the highest existing number plus one, e.g. totes numbered 3 and 7 give 8,
        // and no totes give 1; the dialog uses it only as the starting text of its number field.
        val defaultNumber = (totes.maxOfOrNull { it.number } ?: 0) + 1
        // Saving forwards the values and then closes the dialog; dismissing only closes it,
        // without calling onAddTote.
        NewToteDialogInternal(
            locations = locations,
            defaultNumber = defaultNumber,
            onDismiss = { showToteDialog = false },
            onSave = { number, label, locationId, newLocationName ->
                onAddTote(number, label, locationId, newLocationName)
                showToteDialog = false
            },
        )
    }
}

/**
 * The card is a fixed 140dp tall, with rounded corners and clickable. Its background depends on
 * how many items have photos. Inside the Box, later children draw over earlier ones, so the scrim,
 * the info text and the number badge always sit on top of the background.
 */
@Composable
private fun ToteGridCard(
    tote: Tote,
    items: List<Item>,
    location: StorageLocation?,
    onClick: () -> Unit,
) {
    // E.g. with eight pairs, tote id 10 gives index 10 % 8 = 2, the third pair; the placeholder
    // gradient runs from the top-left corner to an infinite end offset, which Compose's linear
    // gradient clamps to the box's bottom-right corner.
    val (gradientStart, gradientEnd) = TOTE_GRADIENTS[tote.id % TOTE_GRADIENTS.size]

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(140.dp)
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick),
    ) {
        // A null or blank photoUri counts as no photo, so such items add nothing to the collage.
        val itemsWithPhotos = items.filter { it.photoUri?.isNotBlank() == true }

        // With two or more photos, the card shows a two-column collage where each column has a top
        // image and only gets a bottom image when a third or fourth photo exists. E.g. three
        // photos put photos 0 and 2 on the left, while photo 1 fills the whole right column.
        if (itemsWithPhotos.size >= 2) {
            // 2×2 collage
            Row(modifier = Modifier.fillMaxSize()) {
                // Only the first four photos are used; any beyond that are ignored.
                val collagePhotos = itemsWithPhotos.take(4)
                Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    // Indexes 0 and 1 always exist in this branch, since it needs at least two
                    // photos.
                    AsyncImage(
                        model = collagePhotos.getOrNull(0)?.photoUri,
                        contentDescription = null,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentScale = ContentScale.Crop,
                    )
                    // The left column's lower cell holds the third photo, index 2, not the second.
                    if (collagePhotos.size > 2) {
                        Spacer(modifier = Modifier.height(2.dp))
                        AsyncImage(
                            model = collagePhotos.getOrNull(2)?.photoUri,
                            contentDescription = null,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // The 2dp gap shows as a thin seam between the two columns.
                Spacer(modifier = Modifier.width(2.dp))
                Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    AsyncImage(
                        model = collagePhotos.getOrNull(1)?.photoUri,
                        contentDescription = null,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentScale = ContentScale.Crop,
                    )
                    // The right column gets a lower cell only when there is a fourth photo.
                    if (collagePhotos.size > 3) {
                        Spacer(modifier = Modifier.height(2.dp))
                        AsyncImage(
                            model = collagePhotos.getOrNull(3)?.photoUri,
                            contentDescription = null,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
        } else if (itemsWithPhotos.size == 1) {
            // Full photo
            AsyncImage(
                model = itemsWithPhotos[0].photoUri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Gradient placeholder
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(gradientStart, gradientEnd),
                            start = Offset(0f, 0f),
                            end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A faint inventory icon centred on the gradient marks a tote with no item photos.
                Icon(
                    Icons.Default.Inventory2,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = Color.White.copy(alpha = 0.25f),
                )
            }
        }

        // Bottom gradient scrim
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(72.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.72f)),
                    ),
                ),
        )

        // Tote info overlay
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 10.dp),
        ) {
            // The label is cut to one line with an ellipsis, so a long label cannot push the info
            // line off the card.
            Text(
                tote.label,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(2.dp))
            // Counts only this tote's items. E.g. one item and no location gives "1 item"; three
            // items with a location gives "3 items · " followed by the location's emoji and name.
            val info = buildString {
                append("${items.size} item${if (items.size == 1) "" else "s"}")
                if (location != null) {
                    append(" · ${location.emoji} ${location.name}")
                }
            }
            Text(
                info,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Tote number badge
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.30f))
                .padding(horizontal = 6.dp, vertical = 3.dp),
        ) {
            // The badge shows the tote's number, not its id, and these two can differ.
            Text(
                "#${tote.number}",
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The opt-in is needed for FlowRow, which arranges the location chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun NewToteDialogInternal(
    locations: List<StorageLocation>,
    defaultNumber: Int,
    onDismiss: () -> Unit,
    onSave: (Int, String, Int?, String?) -> Unit,
) {
    // The number is held as text so any input can be typed; it is parsed only when checking and
    // saving.
    var number by remember { mutableStateOf(defaultNumber.toString()) }
    var label by remember { mutableStateOf("") }
    // Keyed on locations, so a changed list resets the selection to the first location; 0 stands
    // for no location, and the Add check treats that as nothing chosen by requiring an id above
    // zero.
    var selectedLocationId by remember(locations) { mutableStateOf(locations.firstOrNull()?.id ?: 0) }
    // Starts in new-location mode when there are no locations; it is not keyed, so it keeps its
    // first value, and nothing in the dialog sets it back to false.
    var addingNewLocation by remember { mutableStateOf(locations.isEmpty()) }
    var newLocationName by remember { mutableStateOf("") }

    // Add is enabled only when the label is not blank, the number parses as an Int, and either the
    // new location name is not blank or a location id above zero is picked. Saving passes exactly
    // one of locationId and newLocationName, with the other null. E.g. "12", "Tools" and chip id 3
    // give onSave(12, "Tools", 3, null). The label and the new location name are passed as typed,
    // without trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add Tote", fontWeight = FontWeight.Bold, color = AppColors.text1) },
        text = {
            Column {
                OutlinedTextField(
                    value = number,
                    onValueChange = { number = it },
                    label = { Text("Tote Number") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    label = { Text("Label (e.g. \"Winter Gear\")") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    "Location",
                    color = AppColors.text3,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                // Checking isEmpty as well shows the text field when the list becomes empty after
                // the mode flag was first set to false.
                if (locations.isEmpty() || addingNewLocation) {
                    OutlinedTextField(
                        value = newLocationName,
                        onValueChange = { newLocationName = it },
                        label = { Text("New location (e.g. \"Garage Shelf\")") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each chip sets the selection when tapped and is highlighted only while
                        // its id matches the selected one.
                        locations.forEach { loc ->
                            val selected = selectedLocationId == loc.id
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(if (selected) purple600 else AppColors.chip)
                                    .clickable { selectedLocationId = loc.id }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                            ) {
                                Text(
                                    "${loc.emoji} ${loc.name}",
                                    color = if (selected) Color.White else AppColors.text2,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                        // This chip switches the dialog to new-location mode, replacing all the
                        // chips with the name field and making Add pass a null location id.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(20.dp))
                                .background(amber100)
                                .clickable { addingNewLocation = true }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text("+ New location", color = amber600, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        number.toIntOrNull() ?: 0,
                        label,
                        if (addingNewLocation) null else selectedLocationId,
                        if (addingNewLocation) newLocationName else null,
                    )
                },
                enabled = label.isNotBlank() && number.toIntOrNull() != null &&
                    if (addingNewLocation) newLocationName.isNotBlank() else selectedLocationId > 0,
            ) { Text("Add") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        shape = RoundedCornerShape(28.dp),
    )
}
