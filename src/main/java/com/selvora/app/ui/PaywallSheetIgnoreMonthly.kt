/*
 * A stateless singleton callback that does nothing when invoked and returns Unit.
 */
package com.selvora.app.ui

internal object PaywallSheetIgnoreMonthly : () -> Unit {
    override fun invoke() = Unit
}
