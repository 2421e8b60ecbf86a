/*
 * Adds tote cards to a LazyListScope, one per tote up to tabletRowLimit, each fixed at 200 by 160
 * dp. For each card it collects the items whose toteId matches the tote and the first location
 * whose id matches the tote's locationId. It then wires the tap, rename and delete callbacks to
 * that tote's id.
 */
package com.selvora.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selvora.app.Item
import com.selvora.app.StorageLocation
import com.selvora.app.Tote

// Tablet row of tote cards, limited to the first tabletRowLimit totes.
internal class TabletRowItems(
    private val totes: List<Tote>,
    private val tabletRowLimit: Int,
    private val items: List<Item>,
    private val locations: List<StorageLocation>,
    private val onTote: (Int) -> Unit,
    private val onRenameTote: (Int, String) -> Unit,
    private val onDeleteTote: (Int) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // take returns at most tabletRowLimit totes, so 12 totes with a limit of 8 give 8 cards,
        // and a limit of 0 gives none. The same prefix is taken again inside itemContent so that
        // idx stays in range. toteLoc is null when no location matches.
        scope.items(
            count = totes.take(tabletRowLimit).size,
            itemContent = { idx ->
                val tote = totes.take(tabletRowLimit)[idx]
                val toteItems = items.filter { it.toteId == tote.id }
                val toteLoc = locations.firstOrNull { l -> l.id == tote.locationId }
                ToteCard(
                    tote = tote, items = toteItems, location = toteLoc,
                    onTap = { onTote(tote.id) },
                    onRename = { newLabel -> onRenameTote(tote.id, newLabel) },
                    onDelete = { onDeleteTote(tote.id) },
                    modifier = Modifier.width(200.dp).height(160.dp),
                )
            },
        )
    }
}
