/*
 * Passes an item id straight to the view model's checkOutItem call.
 */
package com.selvora.app

internal class CheckOutHandler(
    private val vm: AppViewModel
) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        vm.checkOutItem(itemId)
    }
}
