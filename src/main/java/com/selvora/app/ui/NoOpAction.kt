/*
 * A singleton no-argument function whose invocation does nothing and returns Unit.
 */
package com.selvora.app.ui

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
