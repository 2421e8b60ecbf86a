package com.selvora.app.ui

import com.selvora.app.Tote

// Renames the given tote to the new label.
internal class ToteRenameAction(
    private val onRenameTote: (Int, String) -> Unit,
    private val tote: Tote,
) : (String) -> Unit {
    /**
     * The new label is forwarded as given, with no trimming or empty check here.
     */
    override fun invoke(newLabel: String) { onRenameTote(tote.id, newLabel) }
}
