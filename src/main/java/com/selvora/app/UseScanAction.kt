/*
 * Calls the view model's useScan, with no arguments, each time it is invoked.
 */
package com.selvora.app

internal class UseScanAction(
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        vm.useScan()
    }
}
