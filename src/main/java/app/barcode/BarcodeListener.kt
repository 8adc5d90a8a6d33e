package app.barcode

import com.google.mlkit.vision.barcode.common.Barcode

/**
 * Implemented by the host and handed to the image analyzer through newInstance.
 */
interface BarcodeListener {
    /**
     * Called when a barcode is scanned.
     * @param barcode scanned barcode
     */
    fun onBarcodeScanned(barcode: Barcode)
}
