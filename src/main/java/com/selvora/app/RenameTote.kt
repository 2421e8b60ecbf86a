/*
 * Passes a tote id and new label to the view model.
 */
package com.selvora.app

internal class RenameTote(private val vm: AppViewModel) : (Int, String) -> Unit {
    override fun invoke(toteId: Int, label: String) { vm.renameTote(toteId, label) }
}
