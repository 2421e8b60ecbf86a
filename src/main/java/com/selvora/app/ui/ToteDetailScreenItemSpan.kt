/*
 * Converts an item-based span function into the index-based form a lazy grid's span parameter
 * takes, resolving each index through the item list.
 */
package com.selvora.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.selvora.app.Item

class ToteDetailScreenItemSpan(
    private val span: (LazyGridItemSpanScope, Item) -> GridItemSpan,
    private val items: List<Item>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
