/*
 * Shows a back-camera feed whose frames go to a barcode analyzer that reports to a
 * BarcodeListener. The camera provider comes from a ViewModel LiveData that is observed once the
 * activity is created. Whenever a provider is present and camera permission is granted,
 * rebindCamera clears the provider and bindUseCases builds a fresh analyzer and ImageAnalysis
 * bound to this fragment's lifecycle. Frames arrive on the main executor in analyzeImage, which
 * sizes the graphic overlay once per binding and then runs the analyzer. Pause and destroy stop
 * the analyzer, and resume binds a new one.
 */
package app.barcode

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.VisionCameraxLivePreviewBinding
import app.util.Logger
import app.util.ToastManager
import camera.CameraProviderViewModel
import camera.ImageAnalyzer
import processing.ImageProcessingException
import scanner.BarcodeImageAnalyzer

/**
 * Build with newInstance: bindUseCases reads the lateinit barcodeListener, which newInstance sets;
 * after a recreation it is taken from a host implementing BarcodeListener, else nothing is bound.
 */
class BarcodeScanFragment : Fragment() {
    /**
     * Only the back lens is used, and every bindToLifecycle call passes this selector.
     */
    private val cameraSelector = CameraSelector.Builder()
        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
        .build()

    /**
     * Set only between onCreateView and onDestroyView; outside that window the binding getter
     * throws a NullPointerException.
     */
    private var _binding: VisionCameraxLivePreviewBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Stays null until the provider LiveData emits; until then rebindCamera and bindUseCases do
     * nothing.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var barcodeAnalyzer: ImageAnalyzer? = null
    private var imageAnalysis: ImageAnalysis? = null

    /**
     * Each bindUseCases sets this to true so that the first frame of a new binding resizes the
     * overlay; analyzeImage then clears it.
     */
    private var needsLayoutUpdate = false

    private lateinit var barcodeListener: BarcodeListener
    /**
     * When set, it receives the result of every checkCameraPermission call, including the calls
     * made from the provider observer.
     */
    private var permissionListener: CameraPermissionListener? = null

    /**
     * Gets an instance of CameraProviderViewModel and observes the cameraProvider.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observer is tied to the view lifecycle, so it stops delivering providers once the
        // view is destroyed.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ViewModelProvider(this, factory).get(CameraProviderViewModel::class.java).cameraProvider
            .observe(getViewLifecycleOwner(), Observer { provider: ProcessCameraProvider? ->
                cameraProvider = provider
                if (checkCameraPermission()) {
                    rebindCamera()
                }
            })
        // If the permission is missing here, the answer comes back through
        // onRequestPermissionsResult, which rebinds when the permission is granted.
        if (!checkCameraPermission()) {
            requestCameraPermission()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = VisionCameraxLivePreviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The analyzer is stopped in both onDestroy and onPause; onResume binds a new one.
        barcodeAnalyzer?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        barcodeAnalyzer?.stop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.log("[BARCODE] Permission granted!")
        // grantResults is never read; the permission is checked again directly, so any request
        // result leads to a rebind once the camera is allowed.
        if (checkCameraPermission()) {
            rebindCamera()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds without checking permission; with no provider yet this does nothing.
        rebindCamera()
    }

    /**
     * Rebinds the barcodeAnalyzer and imageAnalysis to the current cameraProvider
     */
    private fun rebindCamera() {
        // unbindAll removes every use case bound through this provider, not only this fragment's
        // ImageAnalysis.
        cameraProvider?.let {
            it.unbindAll()
            bindUseCases()
        }
    }

    /**
     * Binds an Analyzer to an ImageAnalysis object and pass the image to be analyzed to
     * the analyzeImage() method.
     */
    private fun bindUseCases() {
        // Without a provider nothing is bound; the provider observer or a later onResume retries.
        val cameraProvider = cameraProvider ?: return
        if (!::barcodeListener.isInitialized) {
            // The parent fragment is tried before the activity; if neither implements
            // BarcodeListener, nothing is bound.
            barcodeListener = (parentFragment as? BarcodeListener) ?: (activity as? BarcodeListener) ?: return
        }
        // The previous ImageAnalysis is unbound and the previous analyzer stopped before both are
        // replaced, so at most one analyzer is fed by this fragment.
        imageAnalysis?.let {
            cameraProvider.unbind(it)
        }

        if (barcodeAnalyzer != null) {
            barcodeAnalyzer?.stop()
        }
        barcodeAnalyzer = BarcodeImageAnalyzer(requireContext(), barcodeListener)
        // Built with default settings; no resolution or backpressure strategy is set here.
        imageAnalysis = ImageAnalysis.Builder()
            .build()
        needsLayoutUpdate = true
        imageAnalysis?.run {
            this.setAnalyzer(
                ContextCompat.getMainExecutor(requireContext()),
                ImageAnalysis.Analyzer { imageProxy -> analyzeImage(imageProxy) }
            )
        }
        // Bound to the fragment's lifecycle, not the view's, so the use case can outlive the view
        // until onDestroy.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis)
    }

    /**
     * Checks the camera permission and reports it to the permission listener,
     * doesn't request the permission
     * @return true if the permission is granted, false otherwise
     */
    private fun checkCameraPermission(): Boolean {
        // Runs from the observer, from the permission result and from onActivityCreated, so the
        // listener can get the same value several times.
        val permission = checkPermission(requireContext(), Manifest.permission.CAMERA)
        permissionListener?.onCameraPermission(permission)
        return permission
    }

    /**
     * Request for camera permission
     */
    private fun requestCameraPermission() {
        // The list can only ever hold CAMERA, and the request code is always 1.
        val permissionsToGet = mutableListOf<String>()
        if (!checkPermission(requireContext(), Manifest.permission.CAMERA)) {
            permissionsToGet.add(Manifest.permission.CAMERA)
        }
        if (!permissionsToGet.isEmpty()) {
            requestPermissions(permissionsToGet.toTypedArray(), 1)
        }
    }


    /**
     * Runs barcode analysis on the image from the image analysis object.
     */
    private fun analyzeImage(imageProxy: ImageProxy) {
        // Rotation decides which frame side counts as the overlay's width. A 640x480 frame at 90
        // or 270 degrees is reported as 480x640; at 0 or 180 degrees it is passed as 640x480.
        if (needsLayoutUpdate) {
            val rotation = imageProxy.getImageInfo().getRotationDegrees()
            if (rotation == 0 ||
                rotation == 180
            ) {
                binding.graphicOverlay.setImageSourceInfo(
                    imageProxy.getWidth(),
                    imageProxy.getHeight(), false
                )
            } else {
                binding.graphicOverlay.setImageSourceInfo(
                    imageProxy.getHeight(),
                    imageProxy.getWidth(), false
                )
            }
            needsLayoutUpdate = false
        }
        try {
            // bindUseCases assigns barcodeAnalyzer before it sets the analyzer callback, so the
            // value is set whenever frames arrive. Only ImageProcessingException is caught here;
            // any other exception propagates.
            barcodeAnalyzer!!.analyze(imageProxy, binding.graphicOverlay)
        } catch (e: ImageProcessingException) {
            Logger.log("[BARCODE] Failed to process image. Error: " + e.localizedMessage)
            ToastManager.getInstance()
                .show(e.localizedMessage, 0)
        }

    }

    interface CameraPermissionListener {
        fun onCameraPermission(granted: Boolean)
    }

    companion object {
        val TAG: String = BarcodeScanFragment::class.java.simpleName

        /**
         * The listeners are assigned before any lifecycle callback can run, which is what
         * bindUseCases needs for the lateinit barcodeListener.
         */
        fun newInstance(barcodeListener: BarcodeListener, permissionListener: CameraPermissionListener?) =
            BarcodeScanFragment().apply {
                this.barcodeListener = barcodeListener
                this.permissionListener = permissionListener
            }

        private fun checkPermission(context: Context, permission: String?): Boolean {
            // A null permission throws here.
            val permissionState = ContextCompat.checkSelfPermission(context, permission!!)
            val granted = permissionState == PackageManager.PERMISSION_GRANTED
            if (granted) {
                Logger.log("[BARCODE] Permission granted: $permission")
            } else {
                Logger.log("[BARCODE] Permission NOT granted: $permission")
            }
            return granted
        }
    }
}
