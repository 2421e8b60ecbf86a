/*
 * Single shared function object that accepts a Boolean and discards it.
 */
package com.selvora.app

internal object IgnoreBoolean : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
