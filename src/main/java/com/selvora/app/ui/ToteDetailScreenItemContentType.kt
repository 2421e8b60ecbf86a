/*
 * Maps a grid index to its item, then returns that item's content type.
 */
package com.selvora.app.ui

import com.selvora.app.Item

class ToteDetailScreenItemContentType(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
