/*
 * Runs camera frames through the ML Kit barcode scanner and reports the first barcode that has a
 * raw value, but only when that value differs from the one reported last. A frame is closed right
 * away when the analyzer is stopped or the frame has no image, before the exception when it can't
 * be converted, and otherwise once ML Kit's task completes.
 */
package scanner

import android.content.Context
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageProxy
import app.barcode.BarcodeListener
import camera.ImageAnalyzer
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import processing.ImageProcessingException
import tv.perception.android.vision.GraphicOverlay

/**
 * Reads barcodes from camera frames with ML Kit and reports each new value to the listener.
 */
class BarcodeImageAnalyzer(context: Context, private val listener: BarcodeListener) : ImageAnalyzer {

    private val scanner = BarcodeScanning.getClient()
    private var stopped = false
    /**
     * Repeats are filtered only against the last value reported, so frames reading A, A, B, A
     * report A, B, A.
     */
    private var lastValue: String? = null

    @ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy, graphicOverlay: GraphicOverlay) {
        val image = imageProxy.image
        if (stopped || image == null) {
            imageProxy.close()
            return
        }
        val input = try {
            InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
        } catch (e: IllegalArgumentException) {
            imageProxy.close()
            // Wraps the conversion failure as ImageProcessingException and keeps the original as
            // its cause.
            throw ImageProcessingException(e.message ?: "Unsupported image", e)
        }
        scanner.process(input)
            .addOnSuccessListener { barcodes ->
                val barcode = barcodes.firstOrNull { it.rawValue != null }
                // stopped is checked again because stop may have been called while this frame was
                // being processed.
                if (!stopped && barcode != null && barcode.rawValue != lastValue) {
                    lastValue = barcode.rawValue
                    listener.onBarcodeScanned(barcode)
                }
            }
            .addOnCompleteListener {
                // The frame is closed only after the task completes, so it stays open while ML Kit
                // reads it.
                imageProxy.close()
                graphicOverlay.postInvalidate()
            }
    }

    override fun stop() {
        stopped = true
        scanner.close()
    }
}
