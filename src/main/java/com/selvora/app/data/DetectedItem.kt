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
)
