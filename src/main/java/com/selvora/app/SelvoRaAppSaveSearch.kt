/*
 * Forwards a search term and optional tote id to AppViewModel.saveSearch.
 */
package com.selvora.app

internal class SelvoRaAppSaveSearch(private val vm: AppViewModel) : (
    String,
    Int?
) -> Unit {

    override fun invoke(term: String, toteId: Int?) {
        vm.saveSearch(term, toteId)
    }
}
