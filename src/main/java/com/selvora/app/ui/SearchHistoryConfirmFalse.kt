package com.selvora.app.ui

import com.selvora.app.SearchEntry
import kotlin.jvm.internal.Lambda

/** SAM class extracted from [SearchHistoryRow]. */
internal class SearchHistoryConfirmFalse(private val onConfirmFound: (Int, Boolean) -> Unit, private val s: SearchEntry) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Reports entry s as not found; otherwise identical to the true variant.
     */
    override operator fun invoke() = onConfirmFound(s.id, false)
}
