/*
 * Dismisses the delete confirmation by clearing the shared visibility flag, deleting nothing.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

private class ToteDetailScreenCancelDelete(private val showDeleteDialogState: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showDeleteDialogState.value = false
    }
}
