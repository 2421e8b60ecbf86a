/*
 * Holds one stored item as an immutable record: its tote, photo look, state, checkout days and
 * optional photo URI.
 */
package com.selvora.app

import androidx.compose.ui.graphics.Color

data class Item(
    val id: Int,
    val name: String,
    val toteId: Int,
    val photoColor: Color,
    val photoIconName: String,
    val state: ItemState,
    val checkedOutDays: Int = 0,
    val photoUri: String? = null    // optional photo URI
)
