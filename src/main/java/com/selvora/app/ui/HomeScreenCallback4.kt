package com.selvora.app.ui

/**
 * Any index, negative or out of range included, is accepted and ignored.
 */
internal object HomeScreenCallback4 : Function1<Int, Unit> {
    override fun invoke(index: Int) {
    }
}
