// Stand-in for ML Kit's ObjectDetectorOptions: holds the options the app sets.
package com.google.mlkit.vision.objects.defaults

class ObjectDetectorOptions private constructor(val detectorMode: Int, val multipleObjects: Boolean) {
    class Builder {
        private var mode = STREAM_MODE
        private var multiple = false
        fun setDetectorMode(mode: Int) = apply { this.mode = mode }
        fun enableMultipleObjects() = apply { multiple = true }
        /** Classification is accepted but the stand-in gives no object classes. */
        fun enableClassification() = this
        fun build() = ObjectDetectorOptions(mode, multiple)
    }

    companion object {
        const val STREAM_MODE = 1
        const val SINGLE_IMAGE_MODE = 2
    }
}
