// Stand-in for ML Kit object detection (its native model can't run here). It finds the regions
// of the image that stand out from the background: the background colour is the median of the
// border pixels, every pixel far from it is foreground, and each connected foreground region of a
// sampling grid gives one bounding box (two coloured shapes on white give two boxes).
package com.google.mlkit.vision.objects

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import kotlin.math.abs

class DetectedObject(val boundingBox: Rect)

class ObjectDetector internal constructor(private val options: ObjectDetectorOptions) {
    fun process(image: InputImage): Task<List<DetectedObject>> =
        try {
            val boxes = findRegions(image.bitmap).map { DetectedObject(it) }
            Tasks.forResult(if (options.multipleObjects) boxes else boxes.take(1))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}

object ObjectDetection {
    @JvmStatic
    fun getClient(options: ObjectDetectorOptions) = ObjectDetector(options)
}

private fun findRegions(bmp: Bitmap): List<Rect> {
    val step = maxOf(1, maxOf(bmp.width, bmp.height) / 160)
    val gw = (bmp.width + step - 1) / step
    val gh = (bmp.height + step - 1) / step
    val px = IntArray(gw * gh) { bmp.getPixel((it % gw) * step, (it / gw) * step) }
    val border = px.indices.filter { it % gw == 0 || it % gw == gw - 1 || it / gw == 0 || it / gw == gh - 1 }
    val bg = intArrayOf(16, 8, 0).map { s -> border.map { px[it] shr s and 0xFF }.sorted()[border.size / 2] }
    val fg = BooleanArray(px.size) { i -> intArrayOf(16, 8, 0).indices.sumOf { c -> abs((px[i] shr (16 - 8 * c) and 0xFF) - bg[c]) } > 96 }
    val seen = BooleanArray(px.size)
    val minCells = maxOf(4, px.size / 500)
    val boxes = mutableListOf<Rect>()
    for (start in px.indices) {
        if (!fg[start] || seen[start]) continue
        // Flood fill one region (4-neighbours) and keep its extent.
        val stack = ArrayDeque(listOf(start)); seen[start] = true
        var (x0, y0, x1, y1) = listOf(gw, gh, -1, -1)
        var cells = 0
        while (stack.isNotEmpty()) {
            val i = stack.removeLast(); val x = i % gw; val y = i / gw
            cells++; x0 = minOf(x0, x); y0 = minOf(y0, y); x1 = maxOf(x1, x); y1 = maxOf(y1, y)
            for (n in listOf(if (x > 0) i - 1 else -1, if (x < gw - 1) i + 1 else -1, i - gw, i + gw)) {
                if (n in px.indices && fg[n] && !seen[n]) { seen[n] = true; stack.add(n) }
            }
        }
        if (cells >= minCells) boxes += Rect(x0 * step, y0 * step, minOf(bmp.width, (x1 + 1) * step), minOf(bmp.height, (y1 + 1) * step))
    }
    return boxes
}
