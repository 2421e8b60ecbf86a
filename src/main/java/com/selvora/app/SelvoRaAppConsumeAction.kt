/*
 * Accepts a no-argument lambda; the body of invoke runs no statements.
 */
package com.selvora.app

internal object SelvoRaAppConsumeAction {
    operator fun invoke(it: () -> Unit) {
    }
}
