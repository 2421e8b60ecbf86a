/*
 * Deletes the item through the view model, then switches the shared screen state to Home.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class DeleteItemAndShowHome(private val vm: AppViewModel, private val screenState: MutableState<Screen>) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        vm.deleteItem(itemId)
        screenState.value = Screen.Home
    }
}
