/*
 * Draws a clickable pill: a Surface whose corner radius is half its height holds a centred row
 * with an 18dp icon, a 6dp gap and a semibold label. Colours, height, side padding and font size
 * can all be set, and the click goes straight to onClick through the Surface.
 */
package com.selvora.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Rounded button with an icon and a word, used by the screens' action rows.
 */
@Composable
fun PillButton(
    label: String,
    icon: ImageVector,
    containerColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    height: Dp = 40.dp,
    horizontalPadding: Dp = 16.dp,
    fontSize: TextUnit = 13.sp,
    onClick: () -> Unit
) {
    // With a radius of height / 2 the ends are full half-circles. At the default 40dp height the
    // radius is 20dp. The caller's modifier sits outside the height modifier.
    Surface(
        onClick = onClick,
        modifier = modifier.height(height),
        shape = RoundedCornerShape(height / 2),
        color = containerColor,
        contentColor = contentColor
    ) {
        // The side padding sits inside the Surface, so the pill's touch area and background
        // include it.
        Row(
            Modifier.padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No tint is given, so the icon takes the contentColor that the Surface provides. It
            // has no description because the label says what the button does.
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(label, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
        }
    }
}
