package com.selvora.app

import androidx.compose.runtime.MutableState

internal class OpenToteAddAction(
    private val screen: Screen.ToteDetail,
    private val screenState: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        // screen is fixed at construction, so Add always preselects that tote.
        screenState.value = Screen.Add(screen.toteId)
    }
}
