package com.selvora.app.ui

import com.selvora.app.SearchEntry

/** A confirm button action for [SearchHistoryRow]. */
internal class SearchHistoryConfirmFalse(private val onConfirmFound: (Int, Boolean) -> Unit, private val entry: SearchEntry) : () -> Unit {
    /**
     * Reports the entry as not found; otherwise identical to the true variant.
     */
    override operator fun invoke() = onConfirmFound(entry.id, false)
}
