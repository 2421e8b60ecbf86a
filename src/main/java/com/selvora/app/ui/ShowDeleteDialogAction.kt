/*
 * Sets the shared delete-dialog MutableState to true; Compose readers of that state recompose on
 * the change.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = true
    }
}
