package com.selvora.app.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/** Whether the surrounding content is dark. Defaults to false. */
val LocalIsDark: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
