/*
 * Sets the shared screen state to an ItemDetail screen for the given item id.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

private class ShowItemDetail(private val screenState: MutableState<Screen>) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        screenState.value = Screen.ItemDetail(itemId)
    }
}
