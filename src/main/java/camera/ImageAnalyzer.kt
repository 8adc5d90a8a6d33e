package camera

import androidx.camera.core.ImageProxy
import processing.ImageProcessingException
import tv.perception.android.vision.GraphicOverlay

/**
 * Analyzes camera frames one by one until stopped.
 */
interface ImageAnalyzer {
    /**
     * Analyzes the frame and closes it when done; the overlay shows what was found.
     */
    @Throws(ImageProcessingException::class)
    fun analyze(imageProxy: ImageProxy, graphicOverlay: GraphicOverlay)

    /**
     * Stops the analysis and frees the detector; frames that arrive later are only closed.
     */
    fun stop()
}
