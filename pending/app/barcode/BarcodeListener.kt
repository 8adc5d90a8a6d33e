package app.barcode

import barcodes.ScannedBarcode

/**
 * Implemented by the host and handed to the image analyzer through newInstance.
 */
interface BarcodeListener {
    /**
     * Called when a barcode is scanned.
     * @param barcode scanned barcode
     */
    fun onBarcodeScanned(barcode: ScannedBarcode)
}
