/*
 * Sets the shared rename-dialog MutableState to true; Compose readers of that state recompose on
 * the change.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

internal class ShowRenameDialogAction(
    private val showRenameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRenameDialog.value = true
    }
}
