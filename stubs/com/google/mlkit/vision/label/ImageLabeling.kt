// Stand-in for ML Kit image labelling (its native model can't run here). It names the image's
// dominant colours: each label is a colour name, its confidence the share of the pixels that have
// it, and only labels at or above the confidence threshold are given, best first.
package com.google.mlkit.vision.label

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions

class ImageLabel(val text: String, val confidence: Float)

class ImageLabeler internal constructor(private val options: ImageLabelerOptions) {
    fun process(image: InputImage): Task<List<ImageLabel>> =
        try {
            val bmp = image.bitmap
            val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
            Tasks.forResult(dominantColours(pixels, options.confidenceThreshold).map { ImageLabel(it.first, it.second) })
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}

object ImageLabeling {
    @JvmStatic
    fun getClient(options: ImageLabelerOptions) = ImageLabeler(options)
}

/** Colour names of ARGB pixels with their shares, at or above [threshold], largest first. */
fun dominantColours(pixels: IntArray, threshold: Float): List<Pair<String, Float>> {
    val step = maxOf(1, pixels.size / 20000)
    val counts = HashMap<String, Int>()
    var n = 0
    for (i in pixels.indices step step) { val c = colourName(pixels[i]); counts[c] = (counts[c] ?: 0) + 1; n++ }
    return counts.map { (name, k) -> name to k.toFloat() / n }.filter { it.second >= threshold }.sortedByDescending { it.second }
}

private fun colourName(argb: Int): String {
    val r = (argb shr 16 and 0xFF) / 255f; val g = (argb shr 8 and 0xFF) / 255f; val b = (argb and 0xFF) / 255f
    val max = maxOf(r, g, b); val d = max - minOf(r, g, b)
    if (max < 0.2f) return "black"
    if (d < 0.15f) return if (max > 0.85f) "white" else "grey"
    val h = when (max) { r -> 60 * ((g - b) / d).mod(6f); g -> 60 * ((b - r) / d + 2); else -> 60 * ((r - g) / d + 4) }
    return when {
        h < 15 || h >= 330 -> "red"
        h < 45 -> if (max < 0.6f) "brown" else "orange"
        h < 70 -> "yellow"
        h < 165 -> "green"
        h < 255 -> "blue"
        h < 290 -> "purple"
        else -> "pink"
    }
}
