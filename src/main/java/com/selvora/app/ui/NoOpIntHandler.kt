/*
 * A singleton Int handler that ignores its argument and returns Unit.
 */
package com.selvora.app.ui

private object NoOpIntHandler : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
