/*
 * Passes tote id, label, nullable position and nullable color to the view model.
 */
package com.selvora.app

private class SaveTote(private val vm: AppViewModel) : (Int, String, Int?, String?) -> Unit {
    override fun invoke(toteId: Int, label: String, position: Int?, color: String?) { vm.saveTote(toteId, label, position, color) }
}
