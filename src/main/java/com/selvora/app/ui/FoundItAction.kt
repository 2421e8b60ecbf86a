/*
 * Binds one item id to the onReturn callback, giving a no-argument action.
 */
package com.selvora.app.ui

internal class FoundItAction(
    private val onReturn: (Int) -> Unit,
    private val itemId: Int
) : () -> Unit {
    override fun invoke() {
        onReturn(itemId)
    }
}
