package com.selvora.app.ui

/**
 * Any tote id, unknown or negative included, is accepted and ignored.
 */
internal object HomeScreenIgnoreDeleteTote : (Int) -> Unit {
    override fun invoke(toteId: Int) {
    }
}
