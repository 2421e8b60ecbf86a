/*
 * Builds the home screen's totes section as a composable lambda that runs inside a
 * BoxWithConstraintsScope, so the layout can branch on the available width. A header shows the
 * title, a tote counter for non-pro users and a "See all" link when there are more totes than the
 * section shows. It also has a "New" pill that opens the tote dialog by setting the shared
 * showToteDialog state to true. Wide layouts pass the whole list to TabletRowItems inside a
 * LazyRow, while narrow layouts show at most four cards in rows of two, each with only the items
 * and location matching its tote.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.FREE_TOTES
import com.selvora.app.FreemiumState
import com.selvora.app.Item
import com.selvora.app.StorageLocation
import com.selvora.app.Tote
import com.selvora.app.amber600
import com.selvora.app.purple600

/**
 * Returns the lambda instead of drawing directly, so the caller must invoke it with a
 * BoxWithConstraintsScope receiver, which supplies maxWidth.
 */
internal fun homeScreenTotesContent(
    freemiumState: FreemiumState,
    totes: List<Tote>,
    onSeeAllTotes: () -> Unit,
    showToteDialog: MutableState<Boolean>,
    items: List<Item>,
    locations: List<StorageLocation>,
    onTote: (Int) -> Unit,
    onRenameTote: (Int, String) -> Unit,
    onDeleteTote: (Int) -> Unit,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val isWide    = maxWidth >= 600.dp
    val rowItems  = if (isWide) 5 else 4

    Column {
        // Header
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 28.dp, end = 16.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "TOTES", color = AppColors.text3, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp,
            )
            // Pro users see no counter; for others it reads the current count over FREE_TOTES and
            // turns amber once totes.size reaches 8.
            if (!freemiumState.isPro) {
                Spacer(Modifier.width(8.dp))
                Text(
                    "${totes.size} / $FREE_TOTES",
                    color = if (totes.size >= 8)
                        amber600 else AppColors.text4,
                    fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            // The weighted spacer pushes the link and the New pill to the right edge.
            Spacer(Modifier.weight(1f))
            // The link appears only when the count exceeds rowItems: 5 totes on a narrow screen
            // pass 5 > 4, while exactly 4 do not.
            if (totes.size > rowItems) {
                TextButton(onClick = onSeeAllTotes) { Text("See all") }
                Spacer(Modifier.width(4.dp))
            }
            // Tapping only sets the shared state to true; nothing here resets it to false.
            Surface(
                onClick  = { showToteDialog.value = true },
                shape    = RoundedCornerShape(20.dp),
                color    = purple600,
            ) {
                Row(
                    Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.Add, null,
                        modifier = Modifier.size(14.dp), tint = Color.White,
                    )
                    Spacer(Modifier.width(3.dp))
                    Text(
                        "New", color = Color.White, fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // At 600dp isWide switches on, which also raises rowItems from 4 to 5.
        if (isWide) {
            // Single scrollable row
            LazyRow(
                contentPadding       = PaddingValues(start = 20.dp, end = 28.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // TabletRowItems returns a LazyListScope extension, which is invoked here with the
                // LazyRow's scope as receiver.
                TabletRowItems(totes, rowItems, items, locations, onTote, onRenameTote, onDeleteTote)(this)
            }
        } else {
            // Up to two rows of two
            Column(
                Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // take(rowItems).chunked(2) caps narrow layouts at two rows: 3 totes become [[a,
                // b], [c]], and 7 totes become [[a, b], [c, d]].
                for (toteRow in totes.take(rowItems).chunked(2)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment     = Alignment.Top,
                    ) {
                        for (tote in toteRow) {
                            // Filtering runs for each card on every recomposition, one pass over
                            // items per card; a tote with no matches gets an empty list, and a
                            // missing location gives null.
                            val toteItems = items.filter { it.toteId == tote.id }
                            val location  = locations.firstOrNull { it.id == tote.locationId }

                            // Keyed on the callback and the tote, so each wrapper keeps the same
                            // instance across recompositions until either key changes.
                            val onTap    = remember(onTote, tote) { ToteTapAction(onTote, tote) }
                            val onRename = remember(onRenameTote, tote) { ToteRenameAction(onRenameTote, tote) }
                            val onDelete = remember(onDeleteTote, tote) { ToteDeleteAction(onDeleteTote, tote) }

                            // weight(1f) splits the row equally between the cards, and the fixed
                            // 160dp height keeps cards in a row the same size.
                            ToteCard(
                                tote        = tote,
                                items       = toteItems,
                                location    = location,
                                onTap       = onTap,
                                onRename    = onRename,
                                onDelete    = onDelete,
                                modifier    = Modifier.weight(1f).height(160.dp),
                            )
                        }
                        // A lone card keeps half the row width
                        if (toteRow.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }

        // The bottom gap separates the section from whatever the parent places next.
        Spacer(Modifier.height(28.dp))
    }
}
