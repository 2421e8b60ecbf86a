/*
 * Draws a 20dp, partly transparent white Material icon whose image is chosen from a dark-theme
 * flag.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// Shows the icon of the theme the toggle switches to.
@Composable
internal fun HomeScreenThemeIcon(
    isDark: Boolean,
) {
    // The choice is inverted: true shows the light-mode icon and false shows the dark-mode icon.
    val icon: ImageVector = if (isDark) Icons.Default.LightMode else Icons.Default.DarkMode
    // The tint is white at 75% alpha in both themes and does not follow the colour scheme.
    val tint = Color.White.copy(alpha = 0.75f)
    // The content description stays the same whichever icon is shown.
    Icon(
        imageVector = icon,
        contentDescription = "Toggle theme",
        modifier = Modifier.size(20.dp),
        tint = tint
    )
}
