/*
 * Returns a lazy-list item lambda that draws one clickable row for the item at an index: a
 * thumbnail, the name, an optional tote-and-location line, then a badge. The tote and location are
 * found by linear search each time the row composes.
 */
package com.selvora.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selvora.app.Item
import com.selvora.app.StorageLocation
import com.selvora.app.Tote

/**
 * An index outside items makes the lookup throw. Tapping anywhere across the row's full width
 * calls onItem with that item.
 */
fun SearchItemContent(
    items: List<Item>,
    totes: List<Tote>,
    onItem: (Item) -> Unit,
    locations: List<StorageLocation>,
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
        val item = items[index]
        val tote = totes.find { it.id == item.toteId }
        val loc = tote?.let { locations.find { it.id == tote.locationId } }
        Row(
            Modifier.fillMaxWidth().clickable { onItem(item) }
                .padding(horizontal = 16.dp, vertical = 6.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            ItemThumb(item, 48.dp)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column the width left beside the thumbnail and badge, which
            // keeps the badge at the row's end.
            Column(
                Modifier.weight(1f), Arrangement.Top, Alignment.Start
            ) {
                Text(
                    item.name, color = AppColors.text1, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // This line shows only when the item's toteId matches a tote. The location suffix
                // is added only if the tote's locationId also matches. For example, tote 3
                // labelled Winter with no matching location gives "Tote 3 · Winter".
                tote?.let { Text(
                    "Tote ${tote.number} · ${tote.label}" +
                        if(loc != null) " · ${loc.emoji} ${loc.name}" else "",
                    color = AppColors.text3, fontSize = 11.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                ) }
            }
            StateBadge(item)
        }
}
