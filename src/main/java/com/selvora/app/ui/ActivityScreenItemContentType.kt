/*
 * Adapts a per-item content-type function to lookups by index into the given list.
 */
package com.selvora.app.ui

class ActivityScreenItemContentType(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
      return contentType(items[index])
    }
}
