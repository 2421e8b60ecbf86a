package com.selvora.app.ui

import com.selvora.app.SearchEntry

/** A confirm button action for [SearchHistoryRow]. */
internal class SearchHistoryConfirmTrue(private val onConfirmFound: (Int, Boolean) -> Unit, private val entry: SearchEntry) : () -> Unit {
    /**
     * Reports the entry as found, using its id at click time.
     */
    override operator fun invoke() = onConfirmFound(entry.id, true)
}
