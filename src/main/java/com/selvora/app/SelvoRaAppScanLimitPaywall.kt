/*
 * Sets the shared paywall reason to SCAN_LIMIT, replacing any reason already stored.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class SelvoRaAppScanLimitPaywall(private val paywallReason: MutableState<PaywallReason?>) : () -> Unit {
    override fun invoke() {
        paywallReason.value = PaywallReason.SCAN_LIMIT
    }
}
