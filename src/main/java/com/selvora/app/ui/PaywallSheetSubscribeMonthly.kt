/*
 * Wraps the given callback so that invoking this object invokes it once.
 */
package com.selvora.app.ui

internal class PaywallSheetSubscribeMonthly(
    private val onSubscribeMonthly: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = onSubscribeMonthly()
}
