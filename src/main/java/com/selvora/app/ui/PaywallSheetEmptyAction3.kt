package com.selvora.app.ui

/**
 * Private to this file; each call returns Unit without side effects.
 */
internal object PaywallSheetEmptyAction3 : Function0<Unit> {
    override fun invoke() = Unit
}
