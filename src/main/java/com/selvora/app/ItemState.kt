/*
 * Defines the three states an item can take, each carrying a display label, two colors and a
 * filled Material icon.
 */
package com.selvora.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Logout
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

enum class ItemState(
    val label: String,
    val color: Color,
    val onColor: Color,
    val icon: ImageVector
) {
    /**
     * The colors are top-level values declared outside this enum.
     */
    IN_TOTE    ("In storage",    emerald,   emeraldDk,  Icons.Filled.Inventory2),
    CHECKED_OUT("Checked out",   amber500,  amber600,   Icons.Filled.Logout),
    MISSING    ("Missing",       rose,      roseDk,     Icons.Filled.HelpOutline)
}
