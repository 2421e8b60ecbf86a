package com.selvora.app

internal class RenameItem(private val vm: AppViewModel, private val screen: Screen) : (String) -> Unit {
    /**
     * The captured screen must be Screen.ItemDetail, or the cast throws ClassCastException.
     */
    override fun invoke(newName: String) { vm.renameItem((screen as Screen.ItemDetail).itemId, newName) }
}
