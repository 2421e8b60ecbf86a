/*
 * Returns a lazy-list item lambda that renders the entry at an index as a SearchHistoryRow. The
 * lambda gives the row a callback that writes that entry's term into the shared query state. The
 * index must lie within items.
 */
package com.selvora.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selvora.app.Item
import com.selvora.app.SearchEntry

fun SearchHistoryContent(
    items: List<SearchEntry>,
    allItems: List<Item>,
    onConfirmFound: (Int, Boolean) -> Unit,
    query: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
        val entry = items[index]
        SearchHistoryRow(
            entry, allItems, onConfirmFound, { query.value = entry.term }
        )
}
