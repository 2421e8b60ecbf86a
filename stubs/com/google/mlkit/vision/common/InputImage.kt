// Stand-in for ML Kit's InputImage (ML Kit's native models can't run here): it only carries the
// bitmap that the object detector and image labeler stand-ins read.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        /** The rotation is not applied: the app always passes 0. */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap)
    }
}
