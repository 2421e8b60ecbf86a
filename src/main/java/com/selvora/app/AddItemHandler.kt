/*
 * Forwards the five form values to the view model's addItem, then switches the shared screen state
 * back to Home.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class AddItemHandler(
    private val vm: AppViewModel,
    private val screenState: MutableState<Screen>
) : (String, Int, String?, String, Int) -> Unit {
    override fun invoke(name: String, count: Int, note: String?, icon: String, extra: Int) {
        vm.addItem(name, count, note, icon, extra)
        screenState.value = Screen.Home
    }
}
