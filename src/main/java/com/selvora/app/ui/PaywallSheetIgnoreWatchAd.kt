package com.selvora.app.ui

/**
 * Stateless singleton; invoking it does nothing.
 */
internal object PaywallSheetIgnoreWatchAd : () -> Unit {
    override fun invoke() = Unit
}
