package com.selvora.app

internal class RenameItem(private val vm: AppViewModel, private val screen: Screen.ItemDetail) : (String) -> Unit {
    /**
     * Renames the item of the captured ItemDetail screen.
     */
    override fun invoke(newName: String) { vm.renameItem(screen.itemId, newName) }
}
