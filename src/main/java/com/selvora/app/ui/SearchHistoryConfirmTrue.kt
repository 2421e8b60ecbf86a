package com.selvora.app.ui

import com.selvora.app.SearchEntry
import kotlin.jvm.internal.Lambda

/** SAM class extracted from [SearchHistoryRow]. */
internal class SearchHistoryConfirmTrue(private val onConfirmFound: (Int, Boolean) -> Unit, private val s: SearchEntry) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Reports entry s as found, using its id at click time.
     */
    override operator fun invoke() = onConfirmFound(s.id, true)
}
