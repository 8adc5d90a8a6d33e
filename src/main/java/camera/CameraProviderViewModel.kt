package camera

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.Logger

/**
 * Gets the process' CameraX provider once and hands it to observers. Where CameraX cannot start
 * (no camera implementation) the failure is logged and no provider comes.
 */
class CameraProviderViewModel(application: Application) : AndroidViewModel(application) {

    val cameraProvider: LiveData<ProcessCameraProvider> by lazy {
        val data = MutableLiveData<ProcessCameraProvider>()
        val future = try {
            ProcessCameraProvider.getInstance(application)
        } catch (e: IllegalStateException) {
            Logger.log("[BARCODE] No camera provider: $e")
            return@lazy data
        }
        future.addListener({
            try {
                data.value = future.get()
            } catch (e: Exception) {
                Logger.log("[BARCODE] No camera provider: $e")
            }
        }, ContextCompat.getMainExecutor(application))
        data
    }
}
