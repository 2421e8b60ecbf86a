package com.selvora.app.ui

/**
 * Calling this any number of times changes no state and returns Unit.
 */
internal object HomeScreenCallback6 : Function0<Unit> {
    override fun invoke() {
    }
}
