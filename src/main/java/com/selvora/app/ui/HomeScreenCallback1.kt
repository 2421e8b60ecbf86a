package com.selvora.app.ui

/**
 * Single stateless instance; invoking it has no effect and returns Unit.
 */
internal object HomeScreenCallback1 : Function0<Unit> {
    override fun invoke() {
    }
}
