package com.selvora.app.ui

class ActivityScreenItemKey(
    private val key: ((@JvmSuppressWildcards Any?) -> @JvmSuppressWildcards Object),
    private val items: List<@JvmSuppressWildcards Any?>,
) : (@JvmSuppressWildcards Int) -> @JvmSuppressWildcards Object {
    /**
     * Index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Object {
      return key(items[index])
    }
}
