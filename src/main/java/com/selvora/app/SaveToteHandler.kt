/*
 * Forwards tote id, label and the nullable number and note unchanged to saveTote.
 */
package com.selvora.app

internal class SaveToteHandler(
    private val vm: AppViewModel
) : (Int, String, Int?, String?) -> Unit {
    override fun invoke(toteId: Int, label: String, number: Int?, note: String?) {
        vm.saveTote(toteId, label, number, note)
    }
}
