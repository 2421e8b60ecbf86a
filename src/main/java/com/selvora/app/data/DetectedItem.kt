package com.selvora.app.data

import android.graphics.Rect

/**
 * Equality compares every field, including Rect coordinates and each label pair.
 */
data class DetectedItem(
    val box: Rect,
    val cropPath: String,
    val labels: List<Pair<String, Float>>,
    val fromRemote: Boolean = false
) {
    /** Confidence of the top label, 0 when there is none. */
    val confidence: Float get() = labels.firstOrNull()?.second ?: 0f

    /** Every label with its confidence, best first, as the Add screen offers them. */
    val allLabels: List<Pair<String, Float>>? get() = labels
}
