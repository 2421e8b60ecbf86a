/*
 * Callback object that passes the stored tote's id to onTote.
 */
package com.selvora.app.ui

import com.selvora.app.Tote

// Opens the given tote.
internal class ToteTapAction(
    private val onTote: (Int) -> Unit,
    private val tote: Tote,
) : () -> Unit {
    override fun invoke() { onTote(tote.id) }
}
