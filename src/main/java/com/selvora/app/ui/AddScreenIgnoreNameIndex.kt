package com.selvora.app.ui

/**
 * Accepts a name and index and discards both.
 */
internal object AddScreenIgnoreNameIndex : (String, Int) -> Unit {
    override fun invoke(name: String, index: Int) {
    }
}
