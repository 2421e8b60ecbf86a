/*
 * Passes an item id straight to the view model's deleteItem call.
 */
package com.selvora.app

internal class DeleteItemHandler(
    private val vm: AppViewModel
) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        vm.deleteItem(itemId)
    }
}
