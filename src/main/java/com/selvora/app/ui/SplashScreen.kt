/*
 * Plays a timed intro in one composable and reports when it ends. A single coroutine steps three
 * Animatables and a letter counter in strict order. The Canvas and title Text read those values,
 * so each step redraws as it advances. The cursor blink runs on its own infinite transition,
 * outside that sequence, for as long as the splash stays on screen. The caller is told once,
 * through onFinished, after the last letter and a short pause.
 */
package com.selvora.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Brand splash: a shopping tote scales in, items appear inside, a magnifier
 * lens sweeps across, and the title types itself out letter by letter with a
 * blinking cursor. Calls [onFinished] when the sequence is done.
 */
@Composable
fun SelvoRaSplash(
    onFinished: () -> Unit,
) {
    val title = "SelvoRa"
    val toteScale = remember { Animatable(0f) }
    val itemReveal = remember { Animatable(0f) }
    val lensX = remember { Animatable(-1f) }
    var shownChars by remember { mutableStateOf(0) }
    // Swings between 0.2 and 1 over 520 ms each way, so the cursor dims but never fully
    // disappears.
    val cursorAlpha by rememberInfiniteTransition("cursor").animateFloat(
        0.2f, 1f,
        infiniteRepeatable(tween(520, easing = LinearEasing), RepeatMode.Reverse),
        label = "cursor-blink",
    )

    // Keyed on Unit, so this runs once per entry into composition and recompositions don't restart
    // it. Each animateTo suspends until it finishes, which keeps the steps in sequence:
    // 80+380+40+500+600+7×55+250 ≈ 2.2 s before onFinished. If the splash leaves composition
    // early, the coroutine is cancelled and onFinished is never called.
    LaunchedEffect(Unit) {
        delay(80)
        // EaseOutBack overshoots past 1 before settling, so the tote briefly grows larger than its
        // final size.
        toteScale.animateTo(1f, tween(380, easing = EaseOutBack))
        delay(40)
        itemReveal.animateTo(1f, tween(500, easing = LinearEasing))
        lensX.animateTo(1f, tween(600, easing = LinearEasing))
        // Reveals one more letter every 55 ms; the seven-letter title takes 385 ms.
        for (i in 1..title.length) {
            shownChars = i
            delay(55)
        }
        delay(250)
        onFinished()
    }

    val bgStart = Color(0xFF1E1B4B)
    val bgEnd = Color(0xFF3730A3)
    val accent = Color(0xFFFBBF24)
    val accentDark = Color(0xFFB45309)
    val lensColor = Color(0xFFFDE68A)
    val cursorColor = Color(0xFFFBBF24)

    // Because systemBarsPadding comes after background, the gradient fills behind the system bars
    // while the content is inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(bgStart, bgEnd)))
            .systemBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.size(240.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) {
                    val w = size.width
                    val h = size.height
                    // Keeps the scale non-negative so the tote's sizes can't flip sign.
                    val s = toteScale.value.coerceAtLeast(0f)
                    // Converts design units on a 240-wide grid into pixels. For example, 240 dp at
                    // density 3 gives w = 720 px and u = 3.
                    val u = w / 240f
                    val toteW = 170f * u * s
                    val toteH = 130f * u * s
                    val cx = w / 2f
                    val cy = h / 2f + 10f * u * s

                    val handleOffset = toteW / 2f
                    // Draws a trapezoid whose bottom edge is 0.86 of the top. With toteW = 170,
                    // the top half-width is 85 and the bottom half-width is 73.1.
                    val path = Path().apply {
                        moveTo(cx - toteW / 2f, cy - toteH / 2f)
                        lineTo(cx + toteW / 2f, cy - toteH / 2f)
                        lineTo(cx + 0.86f * toteW / 2f, cy + toteH / 2f)
                        lineTo(cx - 0.86f * toteW / 2f, cy + toteH / 2f)
                        close()
                    }

                    drawPath(path, accent)
                    // The outline width is not multiplied by s, so it is drawn at full thickness
                    // even while the tote is still small.
                    drawPath(path, accentDark, style = Stroke(width = 4f * u))

                    val topY = cy - toteH / 2f
                    val handleRadius = 7f * u * s
                    // The handle bar reaches 12 scaled units past each top corner of the tote.
                    drawLine(
                        accentDark,
                        Offset(cx - handleOffset - 12f * u * s, topY),
                        Offset(cx + handleOffset + 12f * u * s, topY),
                        strokeWidth = 10f * u,
                    )
                    drawCircle(Color.White.copy(alpha = 0.5f), handleRadius, Offset(cx - toteW / 3f, topY))
                    drawCircle(Color.White.copy(alpha = 0.5f), handleRadius, Offset(cx + toteW / 3f, topY))

                    val reveal = itemReveal.value
                    // These item positions ignore s. They only become visible once itemReveal
                    // starts, and by then the tote has already reached full scale.
                    val items = listOf(
                        Offset(cx - 42f * u, cy - 12f * u),
                        Offset(cx + 10f * u, cy - 24f * u),
                        Offset(cx - 10f * u, cy + 26f * u),
                        Offset(cx + 42f * u, cy + 8f * u),
                    )
                    items.forEachIndexed { i, pos ->
                        val a = (reveal * 4f - i).coerceIn(0f, 1f)
                        if (a > 0f) drawCircle(Color.White.copy(alpha = a), 10f * u * a, pos)
                    }

                    val lx = lensX.value
                    // Skips the lens while lx is still at its start value. After the sweep, lx
                    // stays at 1, so the lens rests at the right end.
                    if (lx > -1f) {
                        val lensRadius = 38f * u
                        // Maps lx from -1..1 onto x from 40u to w − 40u. At lx = 0 this gives w/2.
                        val lensCx = 40f * u + (lx + 1f) / 2f * (w - 80f * u)
                        val lensCy = cy - 88f * u
                        // Draws the handle diagonally down-right, from 0.7 to 1.6 radii. It is
                        // drawn before the rim, so the rim covers its inner end.
                        drawLine(
                            lensColor,
                            Offset(lensCx + lensRadius * 0.7f, lensCy + lensRadius * 0.7f),
                            Offset(lensCx + lensRadius * 1.6f, lensCy + lensRadius * 1.6f),
                            strokeWidth = 7f * u,
                        )
                        drawCircle(Color.White.copy(alpha = 0.12f), lensRadius, Offset(lensCx, lensCy))
                        drawCircle(lensColor, lensRadius, Offset(lensCx, lensCy), style = Stroke(width = 5f * u))
                        // A glint arc inset 8 units inside the rim, spanning 200° to 240°. In
                        // Compose's clockwise-from-3-o'clock angles, that is the upper-left of the
                        // lens.
                        drawArc(
                            color = Color.White.copy(alpha = 0.5f),
                            startAngle = 200f,
                            sweepAngle = 40f,
                            useCenter = false,
                            topLeft = Offset(lensCx - lensRadius + 8f * u, lensCy - lensRadius + 8f * u),
                            size = Size((lensRadius - 8f * u) * 2f, (lensRadius - 8f * u) * 2f),
                            style = Stroke(width = 4f * u),
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    // Typewriter effect: reveals the title one character at a time.
                    text = title.take(shownChars),
                    color = Color.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The cursor is shown from the start, even before any letter appears. It sits
                // after the title text, so it moves right as the title grows.
                Text(
                    text = "|",
                    color = cursorColor,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.alpha(cursorAlpha),
                )
            }

            Spacer(Modifier.height(6.dp))

            Text(
                text = "YOUR STORAGE MEMORY",
                color = Color.White.copy(alpha = 0.55f),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Aligned against the outer Box rather than placed in the Column, so it stays pinned to
        // the bottom of the screen.
        Text(
            text = "by Acme Studio",
            color = Color.White.copy(alpha = 0.3f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 24.dp),
        )
    }
}
