/*
 * Adapts an item-based content-type function to an index lookup over items.
 */
package com.selvora.app.ui

import com.selvora.app.Item

fun SearchItemContentType(
  contentType: (Item) -> Any?,
  items: List<Item>
) = { index: Int -> contentType(items[index]) }
