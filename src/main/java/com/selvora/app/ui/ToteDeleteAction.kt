/*
 * Binds one tote to a delete callback as a no-argument action.
 */
package com.selvora.app.ui

import com.selvora.app.Tote

// Deletes the given tote.
internal class ToteDeleteAction(
    private val onDeleteTote: (Int) -> Unit,
    private val tote: Tote,
) : () -> Unit {
    /**
     * Only the tote's id reaches the callback.
     */
    override fun invoke() { onDeleteTote(tote.id) }
}
