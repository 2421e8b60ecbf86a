/*
 * Adapts the supplied lambda as a Function0, forwarding every invoke call to it.
 */
package com.selvora.app.ui

internal class PaywallSheetWatchAd(
    private val onWatchAd: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = onWatchAd()
}
