/*
 * Returns a composable lambda with a ColumnScope receiver instead of drawing anything itself, so
 * the caller runs it inside its own card Column. The open flag belongs to the caller through
 * attentionOpen. A tap on the header flips that flag, and the next recomposition shows or hides
 * the item rows. The counts come in separately from the list and are shown exactly as given. Each
 * item row hands its id to onItem.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvora.app.Item
import com.selvora.app.ItemState
import com.selvora.app.amber100
import com.selvora.app.amber600
import com.selvora.app.iconByName
import com.selvora.app.ink500
import com.selvora.app.ink900
import com.selvora.app.roseDk

/**
 * Returns the needs-attention card's content: a header with the counts that opens and closes the
 * list, and, while open, one row per item that opens the item. The card keeps its warm fill in
 * both themes, so the text uses the fixed ink colours.
 */
internal fun AttentionCardBody(
    attentionOpen: MutableState<Boolean>,
    attentionItems: List<Item>,
    staleCheckouts: Int,
    missing: Int,
    onItem: (Int) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Row(
        Modifier.fillMaxWidth().clickable { attentionOpen.value = !attentionOpen.value }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The warning icon sits on a small amber circle in front of the header text.
        Box(Modifier.size(36.dp).background(amber100, CircleShape), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.WarningAmber, null, Modifier.size(20.dp), tint = amber600)
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives this column all the width left over, which pushes the chevron to the far
        // end of the row.
        Column(Modifier.weight(1f)) {
            Text("Needs attention", color = ink900, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // For example "1 out over 14 days · 1 missing"; a zero count is left out.
            val counts = buildList {
                if (staleCheckouts > 0) add("$staleCheckouts out over 14 days")
                if (missing > 0) add("$missing missing")
            }
            // The counts are joined with " · ", so when both counts are zero the second line is
            // blank.
            Text(counts.joinToString(" · "), color = ink500, fontSize = 12.sp)
        }
        // The chevron and its content description follow the same flag that the header tap
        // toggles.
        Icon(
            if (attentionOpen.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            if (attentionOpen.value) "Collapse" else "Expand", tint = ink500,
        )
    }
    if (attentionOpen.value) {
        // Rows follow the order of attentionItems exactly as the caller passes it.
        attentionItems.forEach { item ->
            Row(
                Modifier.fillMaxWidth().clickable { onItem(item.id) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(iconByName(item.photoIconName), null, Modifier.size(20.dp), tint = item.photoColor)
                Spacer(Modifier.width(12.dp))
                // The name takes one line and is cut with an ellipsis, and its weight keeps the
                // status text on the right always visible.
                Text(
                    item.name, color = ink900, fontSize = 14.sp, modifier = Modifier.weight(1f),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // A MISSING item shows its state label in rose; any other state shows days out in
                // amber, so checkedOutDays 15 reads "Out 15 days".
                val missingItem = item.state == ItemState.MISSING
                Text(
                    if (missingItem) item.state.label else "Out ${item.checkedOutDays} days",
                    color = if (missingItem) roseDk else amber600, fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The extra space under the last row appears only while the list is open.
        Spacer(Modifier.height(8.dp))
    }
}
