/*
 * Sets the shared screen state to Home on every call, with no other effect.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class GoHome(
    private val screenState: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screenState.value = Screen.Home
    }
}
