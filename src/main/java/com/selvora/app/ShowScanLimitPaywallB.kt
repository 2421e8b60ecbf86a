/*
 * Assigns SCAN_LIMIT to the held paywall reason state on every call, as ShowScanLimitPaywall does.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class ShowScanLimitPaywallB(
    private val paywallReasonState: MutableState<PaywallReason>
) : () -> Unit {
    override fun invoke() {
        paywallReasonState.value = PaywallReason.SCAN_LIMIT
    }
}
