/*
 * Paints amber corner brackets onto a draw scope, as an object that can be passed wherever a
 * (DrawScope) -> Unit is expected.
 */
package com.selvora.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.selvora.app.amber500

/** Draws an L-shaped bracket in each corner of the square canvas. */
internal object AddScreenCornerDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
            val len = 28f
            val strokePx = 5f
            // Only width is read, and it is also used as the height, as the doc comment's square
            // canvas requires.
            val w = canvas.size.width
            // Each corner pairs with two line ends len pixels along its edges, e.g. top-right (w,
            // 0) draws to (w - 28, 0) and (w, 28).
            listOf(
                Offset(0f, 0f) to listOf(Offset(len, 0f), Offset(0f, len)),
                Offset(w, 0f) to listOf(Offset(w - len, 0f), Offset(w, len)),
                Offset(0f, w) to listOf(Offset(len, w), Offset(0f, w - len)),
                Offset(w, w) to listOf(Offset(w - len, w), Offset(w, w - len)),
            ).forEach { (corner, ends) ->
                ends.forEach { end ->
                    canvas.drawLine(amber500, corner, end, strokePx)
                }
            }
        }
}
