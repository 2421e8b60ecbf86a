/*
 * Calls the mark-missing callback with the captured item id whenever invoked without arguments.
 */
package com.selvora.app.ui

internal class MarkMissingAction(
    private val onMarkMissing: (Int) -> Unit,
    private val itemId: Int
) : () -> Unit {
    override fun invoke() {
        onMarkMissing(itemId)
    }
}
