package com.selvora.app.ui

/**
 * Accepts any index and label, even negative or empty, and does nothing.
 */
internal object HomeScreenCallback3 : Function2<Int, String, Unit> {
    override fun invoke(index: Int, label: String) {
    }
}
