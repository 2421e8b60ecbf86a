/*
 * Sets the shared screen state to the ToteList screen when invoked.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class ShowToteList(private val screenState: MutableState<Screen>) : () -> Unit {
    override fun invoke() {
        screenState.value = Screen.ToteList
    }
}
