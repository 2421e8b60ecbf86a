/*
 * Sets the shared paywall reason state to SCAN_LIMIT each time it is invoked.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class ShowScanLimitPaywall(
    private val paywallReasonState: MutableState<PaywallReason>
) : () -> Unit {
    override fun invoke() {
        paywallReasonState.value = PaywallReason.SCAN_LIMIT
    }
}
