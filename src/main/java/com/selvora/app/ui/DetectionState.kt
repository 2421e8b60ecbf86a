package com.selvora.app.ui

import com.selvora.app.data.DetectedItem

/** A detected item (if any), the name shown for it, and whether it is skipped. */
data class DetectionState(
    val detected: DetectedItem?,
    val name: String,
    val skip: Boolean = false,
)
