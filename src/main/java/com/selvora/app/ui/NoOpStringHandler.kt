/*
 * A singleton String handler that ignores its argument and returns Unit.
 */
package com.selvora.app.ui

private object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
