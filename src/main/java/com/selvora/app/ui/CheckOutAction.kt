/*
 * Binds one item id to the check-out callback, giving a no-argument action.
 */
package com.selvora.app.ui

internal class CheckOutAction(
    private val onCheckOut: (Int) -> Unit,
    private val itemId: Int
) : () -> Unit {
    override fun invoke() {
        onCheckOut(itemId)
    }
}
