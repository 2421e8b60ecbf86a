/*
 * Sets the held screen state to Home on every call, as GoHome does.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class GoHomeD(
    private val screenState: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screenState.value = Screen.Home
    }
}
