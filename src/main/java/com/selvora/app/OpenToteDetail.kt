/*
 * Sets the shared screen state to a ToteDetail screen for the given tote id.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class OpenToteDetail(
    private val screenState: MutableState<Screen>
) : (Int) -> Unit {
    override fun invoke(toteId: Int) {
        screenState.value = Screen.ToteDetail(toteId)
    }
}
