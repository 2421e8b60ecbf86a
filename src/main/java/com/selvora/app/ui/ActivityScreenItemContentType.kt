package com.selvora.app.ui

class ActivityScreenItemContentType(
    private val contentType: ((@JvmSuppressWildcards Any?) -> @JvmSuppressWildcards Object?),
    private val items: List<@JvmSuppressWildcards Any?>,
) : (@JvmSuppressWildcards Int) -> @JvmSuppressWildcards Object? {
    /**
     * Returns the content type of items[index]; index must lie within items.
     */
    override fun invoke(index: Int): Object? {
      return contentType(items[index])
    }
}
