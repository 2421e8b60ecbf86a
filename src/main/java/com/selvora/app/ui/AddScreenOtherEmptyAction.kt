package com.selvora.app.ui

/**
 * Does nothing when invoked.
 */
internal object AddScreenOtherEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
