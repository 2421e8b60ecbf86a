/*
 * A singleton no-op callback: invoking it does nothing and returns Unit.
 */
package com.selvora.app.ui

internal object HomeScreenIgnoreToggleTheme : () -> Unit {
    override fun invoke() {
    }
}
