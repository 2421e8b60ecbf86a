/*
 * Hands an item id to the view model to mark it missing.
 */
package com.selvora.app

internal class MarkItemMissing(private val vm: AppViewModel) : (Int) -> Unit {
    override fun invoke(itemId: Int) { vm.markMissing(itemId) }
}
