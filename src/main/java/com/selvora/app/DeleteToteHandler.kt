/*
 * Deletes a tote through the view model, then sets the shared screen state back to Home.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class DeleteToteHandler(
    private val vm: AppViewModel,
    private val screenState: MutableState<Screen>
) : (Int) -> Unit {
    override fun invoke(toteId: Int) {
        vm.deleteTote(toteId)
        screenState.value = Screen.Home
    }
}
