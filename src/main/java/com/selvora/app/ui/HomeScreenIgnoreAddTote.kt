package com.selvora.app.ui

/**
 * Ignores the number, label, location id and new location name, including nulls; nothing happens.
 */
internal object HomeScreenIgnoreAddTote : (Int, String, Int?, String?) -> Unit {
    override fun invoke(number: Int, label: String, locationId: Int?, newLocationName: String?) {
    }
}
