package com.selvora.app.ui

/**
 * No-op action returning Unit; one shared instance, holds no state.
 */
internal object PaywallSheetEmptyAction2 : Function0<Unit> {
    override fun invoke() = Unit
}
