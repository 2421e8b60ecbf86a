package com.selvora.app.ui

import com.selvora.app.data.DetectedItem

/**
 * One editable line on the Add screen. detected is null for manual lines from Quick add, Add
 * another item, or Manual entry. Lines with skip set are never saved.
 */
data class DetectionState(
    val detected: DetectedItem?,
    val name: String,
    val skip: Boolean = false,
)
