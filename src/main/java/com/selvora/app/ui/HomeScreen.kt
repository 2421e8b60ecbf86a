/*
 * Builds Home as a single LazyColumn whose entries depend on the data. The header is always shown.
 * The photo-queue card appears only while pendingLabels is above zero, and the attention content
 * only while attentionItems is not empty. After those comes either the onboarding card or the
 * totes block. The dialog flag and the attention open flag are remembered here, and both the
 * onboarding entry and the totes content receive showToteDialog so they can open the dialog drawn
 * after the list. Every callback defaults to a do-nothing object, so a caller can pass data alone.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.FreemiumState
import com.selvora.app.Item
import com.selvora.app.ItemState
import com.selvora.app.MovementEvent
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.purple600

/**
 * Home: the header with the theme toggle and the way to Add, the photo queue while photos wait,
 * the needs-attention card, and the totes, or the onboarding card while there are none. "New" and
 * the onboarding button open the same tote dialog as All totes.
 */
@Composable
fun HomeScreen(
    totes: List<Tote>,
    items: List<Item>,
    locations: List<StorageLocation>,
    activity: List<MovementEvent>,
    pendingLabels: Int,
    processingLabels: Boolean,
    freemiumState: FreemiumState,
    attentionItems: List<Item>,
    onOpenItem: (Int) -> Unit,
    onOpenTote: (Int) -> Unit,
    onProcessLabels: () -> Unit = HomeScreenIgnoreProcessLabels,
    onAddTote: (Int, String, Int?, String?) -> Unit = HomeScreenIgnoreAddTote,  // number, label, locationId, newLocationName
    onRenameTote: (Int, String) -> Unit = HomeScreenIgnoreRenameTote,
    onDeleteTote: (Int) -> Unit = HomeScreenIgnoreDeleteTote,
    isDark: Boolean = false,
    onToggleTheme: () -> Unit = HomeScreenIgnoreToggleTheme,
    onOpenScan: () -> Unit = HomeScreenIgnoreOpenScan,
    onOpenToteList: () -> Unit = HomeScreenIgnoreOpenToteList,
) {
    // Both flags are remembered, so they survive recomposition but reset when Home leaves the
    // composition.
    val showToteDialog = remember { mutableStateOf(false) }
    val attentionOpen = remember { mutableStateOf(false) }

    // The bottom content padding leaves 96dp of empty space after the last entry.
    LazyColumn(
        Modifier.fillMaxSize().background(AppColors.bg),
        contentPadding = PaddingValues(bottom = 96.dp),
    ) {
        // The header counts are simply the sizes of the two lists.
        item { HomeHeader(totes.size, items.size, isDark, onToggleTheme, onOpenScan) }
        if (pendingLabels > 0) {
            item { PendingQueueCard(pendingLabels, processingLabels, onProcessLabels) }
        }
        if (attentionItems.isNotEmpty()) {
            // Every CHECKED_OUT item in attentionItems is counted as a stale checkout, so the
            // caller's list decides which checkouts count. The returned content is called with
            // this entry's scope as receiver.
            item {
                AttentionItemContent(
                    attentionOpen, attentionItems,
                    attentionItems.count { it.state == ItemState.CHECKED_OUT },
                    attentionItems.count { it.state == ItemState.MISSING },
                    onOpenItem,
                )(this)
            }
        }
        if (totes.isEmpty()) {
            item { OnboardingItem(showToteDialog)(this) }
        } else {
            item {
                // BoxWithConstraints lets the totes content read the width available to it.
                BoxWithConstraints(
                    content = homeScreenTotesContent(
                        freemiumState, totes, onOpenToteList, showToteDialog, items, locations,
                        onOpenTote, onRenameTote, onDeleteTote,
                    ),
                )
            }
        }
    }

    // The dialog is composed only while the flag is set. Its default number is one above the
    // highest tote number: totes 1, 2 and 5 give 6, and no totes gives 1. Saving calls onAddTote
    // first and then closes the dialog.
    if (showToteDialog.value) {
        NewToteDialogInternal(
            locations = locations,
            defaultNumber = (totes.maxOfOrNull { it.number } ?: 0) + 1,
            onDismiss = { showToteDialog.value = false },
            onSave = { number, label, locationId, newLocationName ->
                onAddTote(number, label, locationId, newLocationName)
                showToteDialog.value = false
            },
        )
    }
}

/**
 * The top of Home: the app name and theme toggle, a line with the counts, and the button that
 * opens scanning and adding.
 */
@Composable
private fun HomeHeader(
    toteCount: Int,
    itemCount: Int,
    isDark: Boolean,
    onToggleTheme: () -> Unit,
    onOpenScan: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color(0xFF2D0E7A), Color(0xFF4F1FBB))))
            .statusBarsPadding()
            .padding(start = 24.dp, top = 8.dp, end = 12.dp, bottom = 24.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "SelvoRa", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onToggleTheme) { HomeScreenThemeIcon(isDark) }
        }
        // Each noun is made plural on its own, for example "1 item in 3 totes".
        Text(
            "$itemCount item${if (itemCount == 1) "" else "s"} in $toteCount tote${if (toteCount == 1) "" else "s"}",
            color = Color.White.copy(alpha = 0.75f), fontSize = 14.sp,
        )
        Spacer(Modifier.height(16.dp))
        // The button passes white and purple600, the opposite order from the onboarding card's
        // button.
        PillButton("Scan or add items", Icons.Default.Add, Color.White, purple600, onClick = onOpenScan)
    }
}

// Photos queued while offline wait here for their AI labels.
@Composable
private fun PendingQueueCard(pending: Int, processing: Boolean, onProcess: () -> Unit) {
    // Zero elevation keeps this card flat, unlike the onboarding card's 1dp.
    Card(
        modifier = Modifier.padding(horizontal = 20.dp).padding(top = 16.dp).fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CloudUpload, null, Modifier.size(24.dp), tint = purple600)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // The count is pluralised the same way as in the header, for example "3 photos
                // waiting".
                Text(
                    "$pending photo${if (pending == 1) "" else "s"} waiting",
                    color = AppColors.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                )
                // The subtitle switches to "Labelling now…" while a run is in progress.
                Text(
                    if (processing) "Labelling now…" else "Queued for AI labels",
                    color = AppColors.text3, fontSize = 12.sp,
                )
            }
            // Hidden during a run; the view model ignores a second start anyway.
            if (!processing) TextButton(onClick = onProcess) { Text("Process now") }
        }
    }
}
