package com.selvora.app.ui

/**
 * Accepts any tote id and label, even unknown or empty, and does nothing.
 */
internal object HomeScreenIgnoreRenameTote : (Int, String) -> Unit {
    override fun invoke(toteId: Int, label: String) {
    }
}
