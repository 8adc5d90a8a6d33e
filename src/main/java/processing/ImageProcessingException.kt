package processing

/**
 * A camera frame could not be handed to the barcode detector.
 */
class ImageProcessingException(message: String, cause: Throwable? = null) : Exception(message, cause)
