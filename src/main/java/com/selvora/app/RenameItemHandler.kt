/*
 * Forwards an item id and new name to the view model's renameItem.
 */
package com.selvora.app

internal class RenameItemHandler(
    private val vm: AppViewModel
) : (Int, String) -> Unit {
    override fun invoke(itemId: Int, name: String) {
        vm.renameItem(itemId, name)
    }
}
