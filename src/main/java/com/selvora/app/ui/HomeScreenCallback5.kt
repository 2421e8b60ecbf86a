package com.selvora.app.ui

/**
 * One shared stateless instance, so every call behaves the same: no effect.
 */
internal object HomeScreenCallback5 : Function0<Unit> {
    override fun invoke() {
    }
}
