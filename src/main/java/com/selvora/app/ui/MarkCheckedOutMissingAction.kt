/*
 * Binds one item id to the mark-missing callback, giving a no-argument action.
 */
package com.selvora.app.ui

internal class MarkCheckedOutMissingAction(
    private val onMarkMissing: (Int) -> Unit,
    private val itemId: Int
) : () -> Unit {
    override fun invoke() {
        onMarkMissing(itemId)
    }
}
