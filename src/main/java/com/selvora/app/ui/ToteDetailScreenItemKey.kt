/*
 * Turns an item-based key function into the index-based form a grid uses.
 */
package com.selvora.app.ui

import com.selvora.app.Item

class ToteDetailScreenItemKey(
    private val key: (Item) -> Any,
    private val items: List<Item>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
