/*
 * Composable icon that mirrors the skip flag of a DetectionState: a green plus when skip is true,
 * and a slate close mark otherwise.
 */
package com.selvora.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.selvora.app.emerald
import com.selvora.app.slate500

internal class AddScreenSkipIcon(private val state: DetectionState) {
    @Composable
    operator fun invoke() {
            // A null contentDescription makes accessibility services treat the icon as decorative.
            Icon(
                if (state.skip) Icons.Default.Add else Icons.Default.Close,
                contentDescription = null,
                tint = if (state.skip) emerald else slate500,
            )
        }
}
