/*
 * Finds objects in a bitmap, saves a crop of each, then labels every crop. Labelling uses
 * RemoteLabeler first and falls back to on-device ML Kit labelling when it returns null. Both ML
 * Kit clients are built once in this singleton and shared by every call. A failure in either ML
 * Kit task becomes an empty list, not an exception.
 */
package com.selvora.app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabeler
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions
import com.google.mlkit.vision.objects.ObjectDetection
import com.google.mlkit.vision.objects.ObjectDetector
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object Detector {

    /**
     * Only the bounding boxes from this detector are used below; the classification results are
     * ignored.
     */
    private val objectDetector: ObjectDetector =
        ObjectDetection.getClient(
            ObjectDetectorOptions.Builder()
                .setDetectorMode(ObjectDetectorOptions.SINGLE_IMAGE_MODE)
                .enableMultipleObjects()
                .enableClassification()
                .build()
        )

    private val labeler: ImageLabeler =
        ImageLabeling.getClient(
            ImageLabelerOptions.Builder()
                .setConfidenceThreshold(0.3f)
                .build()
        )

    suspend fun detectAndLabel(context: Context, source: Bitmap): List<DetectedItem> = coroutineScope {
        val image = InputImage.fromBitmap(source, 0)
        // Turns the ML Kit Task callbacks into a suspend call, so a detection failure looks the
        // same as finding nothing.
        val rects: List<Rect> = suspendCancellableCoroutine { cont ->
            objectDetector.process(image)
                .addOnSuccessListener { detected -> cont.resume(detected.map { it.boundingBox }) }
                .addOnFailureListener { cont.resume(emptyList()) }
        }
        // With no boxes there is nothing to crop or label.
        if (rects.isEmpty()) return@coroutineScope emptyList()

        // Crop each detected object to its own file; objects that fail to save are skipped
        val saved = rects.mapNotNull { r ->
            PhotoStore.cropAndSave(context, source, r)?.let { path -> r to path }
        }

        // Each crop is labelled in its own async child of coroutineScope. awaitAll returns results
        // in the order of saved, and an exception in one child cancels the others.
        saved.map { (rect, path) ->
            async {
                // Prefer the remote labeler; fall back to on-device labelling of the crop
                val remote = RemoteLabeler.label(path)
                if (remote != null) {
                    // Remote results get fixed confidences. For example, label "mug" with
                    // alternatives ["cup"] gives [("mug", 0.95), ("cup", 0.8)].
                    val pairs = listOf(remote.label to 0.95f) + remote.alternatives.map { it to 0.8f }
                    DetectedItem(rect, path, pairs, fromRemote = true)
                } else {
                    val cropBitmap = BitmapFactory.decodeFile(path)
                    // A crop file that cannot be decoded still yields an item, with no labels.
                    val labels = if (cropBitmap != null) labelBitmap(cropBitmap) else emptyList()
                    DetectedItem(rect, path, labels, fromRemote = false)
                }
            }
        }.awaitAll()
    }

    /**
     * Labels under the 0.3 threshold set on labeler are already dropped; a failure resumes with an
     * empty list.
     */
    private suspend fun labelBitmap(bmp: Bitmap) = suspendCancellableCoroutine<List<Pair<String, Float>>> { cont ->
        labeler.process(InputImage.fromBitmap(bmp, 0))
            .addOnSuccessListener { labels -> cont.resume(labels.map { it.text to it.confidence }) }
            .addOnFailureListener { cont.resume(emptyList()) }
    }
}
