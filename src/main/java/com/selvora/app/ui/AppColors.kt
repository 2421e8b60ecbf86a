/*
 * Theme colors exposed as getters, each one choosing between a fixed dark hex value and a shared
 * light color from the app package.
 */
package com.selvora.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selvora.app.bgCard
import com.selvora.app.bgWarm
import com.selvora.app.ink100
import com.selvora.app.ink300
import com.selvora.app.ink50
import com.selvora.app.ink500
import com.selvora.app.ink700
import com.selvora.app.ink900

/**
 * Theme-adaptive colors: a dark palette when LocalIsDark is true, the light
 * palette otherwise.
 * Reactive: composables that read these re-render when LocalIsDark changes.
 */
object AppColors {
    val bg: Color
    /**
     * Dark values are hard-coded ARGB hex with full alpha (0xFF prefix); each light value comes
     * from the shared palette.
     */
    @Composable get() = if (LocalIsDark.current) Color(0xFF0F0E17) else bgWarm
    val card: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFF1A1929) else bgCard
    val text1: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFFF0EFFF) else ink900
    val text2: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFFBBBAD8) else ink700
    val text3: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFF8888A8) else ink500
    val text4: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFF55547A) else ink300
    val border: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFF2A2940) else ink100
    val chip: Color
    @Composable get() = if (LocalIsDark.current) Color(0xFF1F1E30) else ink50
    val navBar: Color
    /**
     * In light mode the nav bar is plain white rather than a shared palette color.
     */
    @Composable get() = if (LocalIsDark.current) Color(0xFF13121F) else Color.White
}
