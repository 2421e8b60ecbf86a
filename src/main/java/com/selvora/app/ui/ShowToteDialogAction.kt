/*
 * Callback object that sets the shared dialog flag to true.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

// Opens the tote dialog.
internal class ShowToteDialogAction(
    private val showToteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showToteDialog.value = true }
}
