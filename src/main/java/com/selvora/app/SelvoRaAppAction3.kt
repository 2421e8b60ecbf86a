/*
 * Provides a no-argument action whose invoke runs no statements.
 */
package com.selvora.app

internal object SelvoRaAppAction3 {
    operator fun invoke() {
    }
}
