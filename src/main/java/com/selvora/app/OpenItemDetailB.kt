/*
 * Replaces the shared screen state with an ItemDetail screen built from the given item id.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class OpenItemDetailB(
    private val screenState: MutableState<Screen>
) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        screenState.value = Screen.ItemDetail(itemId)
    }
}
