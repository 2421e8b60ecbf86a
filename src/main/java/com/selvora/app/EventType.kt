/*
 * Lists the four kinds of history event, each with its display label, color and icon.
 */
package com.selvora.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Colors come from the shared palette, e.g. CHECKED_OUT uses Amber500.
 */
enum class EventType(val label: String, val color: Color, val icon: ImageVector) {
    ADDED("Added", Purple600, Icons.Default.AddCircleOutline),
    CHECKED_OUT("Checked out", Amber500, Icons.Default.Logout),
    RETURNED("Returned", Emerald, Icons.Default.Login),
    SEARCHED("Searched", Ink500, Icons.Default.Search),
}
