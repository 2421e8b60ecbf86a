package com.selvora.app.ui

/**
 * Stateless singleton with private top-level scope; invoking it does nothing.
 */
internal object PaywallSheetEmptyAction1 : Function0<Unit> {
    override fun invoke() = Unit
}
