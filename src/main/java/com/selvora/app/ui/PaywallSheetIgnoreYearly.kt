package com.selvora.app.ui

/**
 * Each call returns Unit without side effects.
 */
internal object PaywallSheetIgnoreYearly : () -> Unit {
    override fun invoke() = Unit
}
