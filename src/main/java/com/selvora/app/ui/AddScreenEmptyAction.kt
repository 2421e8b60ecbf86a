package com.selvora.app.ui

/**
 * Does nothing when invoked.
 */
internal object AddScreenEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
