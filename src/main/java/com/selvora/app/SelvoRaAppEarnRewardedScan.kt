/*
 * Wraps AppViewModel.earnRewardedScan as a no-argument callback that forwards each call.
 */
package com.selvora.app

internal class SelvoRaAppEarnRewardedScan(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() {
        vm.earnRewardedScan()
    }
}
