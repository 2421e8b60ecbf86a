/*
 * Adapts AppViewModel.confirmSearchFound into an (Int, Boolean) callback, passing both arguments
 * through unchanged.
 */
package com.selvora.app

internal class SelvoRaAppConfirmSearch(private val vm: AppViewModel) : (
    Int,
    Boolean
) -> Unit {
    override fun invoke(searchId: Int, found: Boolean) {
        vm.confirmSearchFound(searchId, found)
    }
}
