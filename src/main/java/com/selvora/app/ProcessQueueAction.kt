/*
 * Asks the view model to process its pending queue; takes no arguments.
 */
package com.selvora.app

internal class ProcessQueueAction(
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        vm.processPendingQueue()
    }
}
