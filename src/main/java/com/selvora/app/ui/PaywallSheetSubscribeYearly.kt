/*
 * Stores one callback and forwards each call of invoke straight to it.
 */
package com.selvora.app.ui

internal class PaywallSheetSubscribeYearly(
    private val onSubscribeYearly: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = onSubscribeYearly()
}
