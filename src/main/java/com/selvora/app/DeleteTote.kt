/*
 * Passes a tote id to the view model for deletion.
 */
package com.selvora.app

internal class DeleteTote(private val vm: AppViewModel) : (Int) -> Unit {
    override fun invoke(toteId: Int) { vm.deleteTote(toteId) }
}
