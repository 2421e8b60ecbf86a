/*
 * Confirms a delete by passing the stored tote id to the delete callback, then hides the dialog.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

private class ToteDetailScreenConfirmDelete(
    private val onDelete: (Int) -> Unit,
    private val toteId: Int,
    private val showDeleteDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onDelete(toteId)
        showDeleteDialogState.value = false
    }
}
