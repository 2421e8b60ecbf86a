/*
 * Binds a label to a name setter, so invoking it with no arguments calls setName(label).
 */
package com.selvora.app.ui

internal class AddScreenSetNameAction(private val setName: Function1<String, Unit>, private val label: String): Function0<Unit> {
    override fun invoke() {
                        setName(label)
                    }
}
