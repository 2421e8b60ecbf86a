/*
 * Collects a flow of PaywallReason values into a MutableState, so each emitted reason replaces the
 * previous one and triggers recomposition for readers.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class SelvoRaAppPaywallCollector(
    private val paywallReason: MutableState<PaywallReason?>
) : FlowCollector<PaywallReason> {

    override suspend fun emit(value: PaywallReason) {
        paywallReason.value = value
    }
}
