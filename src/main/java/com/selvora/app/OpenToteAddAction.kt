package com.selvora.app

import androidx.compose.runtime.MutableState

internal class OpenToteAddAction(
    private val screen: Screen,
    private val screenState: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        // screen is fixed at construction and must be a ToteDetail, otherwise this cast throws.
        screenState.value = Screen.Add((screen as Screen.ToteDetail).toteId)
    }
}
