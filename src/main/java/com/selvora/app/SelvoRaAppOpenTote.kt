/*
 * Callback that navigates by replacing the shared screen state with ToteDetail for the given tote
 * id.
 */
package com.selvora.app

import androidx.compose.runtime.MutableState

internal class SelvoRaAppOpenTote(private val screen: MutableState<Screen>) : (Int) -> Unit {
    override fun invoke(toteId: Int) {
        screen.value = Screen.ToteDetail(toteId)
    }
}
