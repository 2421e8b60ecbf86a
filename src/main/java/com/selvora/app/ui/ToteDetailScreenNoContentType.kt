package com.selvora.app.ui

// Default content type for grid items: none.
object ToteDetailScreenNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every argument, so no item gets a content type of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
