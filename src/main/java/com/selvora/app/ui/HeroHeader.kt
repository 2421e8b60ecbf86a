/*
 * Lays out the top of the detail screens as one gradient Column. A first row holds the back button
 * at the start and any actionButton at the end. Below it, an indented column shows the optional
 * slots in a fixed order: eyebrow, subContent, then content, whatever order the caller passes them
 * in.
 */
package com.selvora.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selvora.app.Indigo900
import com.selvora.app.Purple600

/**
 * Coloured header of the detail screens: a back button with an optional action on its right, then
 * the optional eyebrow, sub content and content, all on the gradient.
 */
@Composable
fun HeroHeader(
    gradient: Brush = Brush.verticalGradient(listOf(Indigo900, Purple600)),
    onBack: () -> Unit,
    eyebrow: (@Composable () -> Unit)? = null,
    actionButton: (@Composable () -> Unit)? = null,
    subContent: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    // The background comes before statusBarsPadding, so the gradient also fills the area behind
    // the status bar.
    Column(
        Modifier
            .fillMaxWidth()
            .background(gradient)
            .statusBarsPadding()
            .padding(start = 8.dp, end = 16.dp, bottom = 16.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            // This weighted spacer pushes actionButton to the right edge.
            Spacer(Modifier.weight(1f))
            actionButton?.invoke()
        }
        // These 8dp plus the outer 8dp start padding give 16dp, which matches the end padding.
        Column(Modifier.padding(start = 8.dp)) {
            eyebrow?.invoke()
            subContent?.invoke()
            content()
        }
    }
}
