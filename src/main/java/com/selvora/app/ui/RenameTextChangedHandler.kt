/*
 * Writes each new string into the shared rename-text MutableState, replacing the previous value
 * and triggering recomposition of readers.
 */
package com.selvora.app.ui

import androidx.compose.runtime.MutableState

private class RenameTextChangedHandler(
    private val renameText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        renameText.value = value
    }
}
