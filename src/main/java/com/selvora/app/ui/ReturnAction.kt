/*
 * Calls the return callback with the captured item id whenever invoked without arguments.
 */
package com.selvora.app.ui

internal class ReturnAction(
    private val onReturn: (Int) -> Unit,
    private val itemId: Int
) : () -> Unit {
    override fun invoke() {
        onReturn(itemId)
    }
}
