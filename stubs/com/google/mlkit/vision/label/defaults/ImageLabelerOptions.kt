// Stand-in for ML Kit's ImageLabelerOptions: holds the confidence threshold the app sets.
package com.google.mlkit.vision.label.defaults

class ImageLabelerOptions private constructor(val confidenceThreshold: Float) {
    class Builder {
        private var threshold = 0.5f
        fun setConfidenceThreshold(threshold: Float) = apply { this.threshold = threshold }
        fun build() = ImageLabelerOptions(threshold)
    }
}
