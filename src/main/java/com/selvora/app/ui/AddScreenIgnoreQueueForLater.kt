package com.selvora.app.ui

/**
 * Accepts a photo path and tote id and discards both.
 */
internal object AddScreenIgnoreQueueForLater : (String, Int) -> Unit {
    override fun invoke(photoPath: String, toteId: Int) {
    }
}
