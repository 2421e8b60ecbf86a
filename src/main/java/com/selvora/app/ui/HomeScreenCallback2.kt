package com.selvora.app.ui

/**
 * Ignores all four arguments, including null badge or hint; nothing happens.
 */
internal object HomeScreenCallback2 : Function4<Int, String, Int?, String?, Unit> {
    override fun invoke(index: Int, label: String, badge: Int?, hint: String?) {
    }
}
