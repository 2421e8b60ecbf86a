package com.selvora.app.ui

/**
 * Declared as an object, so all references share one instance; invoke does nothing.
 */
private object HomeScreenCallback7 : Function0<Unit> {
    override fun invoke() {
    }
}
