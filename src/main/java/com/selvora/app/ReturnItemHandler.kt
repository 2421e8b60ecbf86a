/*
 * Passes an item id straight to the view model's returnItem call.
 */
package com.selvora.app

internal class ReturnItemHandler(
    private val vm: AppViewModel
) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        vm.returnItem(itemId)
    }
}
