/*
 * Sets the shared rename-dialog MutableState to false; Compose readers of that state recompose on
 * the change.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

private class HideRenameDialogAction(
    private val showRenameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRenameDialog.value = false
    }
}
