/*
 * Renders the needs-attention card as one lazy-list item. The open flag, attention items, stale
 * checkout and missing counts, and the item callback all pass unchanged to AttentionCardBody,
 * which supplies the card's content. The class holds no state of its own, and the open flag stays
 * a MutableState owned by the caller.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.selvora.app.Item

// List item holding the flat "needs attention" card.
internal class AttentionItemContent(
    private val attentionOpen: MutableState<Boolean>,
    private val attentionItems: List<Item>,
    private val staleCheckouts: Int,
    private val missing: Int,
    private val onItem: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Zero elevation and a null border keep the card flat. Only the tinted container colour
        // and the 16 dp top and 4 dp bottom padding set it apart from neighbouring items.
        Card(
            modifier = Modifier.padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 4.dp).fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8EE)),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = null,
            content = AttentionCardBody(attentionOpen, attentionItems, staleCheckouts, missing, onItem),
        )
    }
}
