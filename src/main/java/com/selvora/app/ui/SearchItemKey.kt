/*
 * Adapts an item key function to an index lookup over items.
 */
package com.selvora.app.ui

import com.selvora.app.Item

fun SearchItemKey(
  key: (Item) -> Any,
  items: List<Item>
) = { index: Int -> key(items[index]) }
