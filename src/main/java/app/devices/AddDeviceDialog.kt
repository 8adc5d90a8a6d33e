/*
 * Builds the whole dialog layout in code: a title, a container that first shows a no-camera
 * message and may later host a BarcodeScanFragment, a code field prefilled from the arguments, and
 * Cancel and Add buttons. show puts the starting code into the arguments and the listener into the
 * target fragment, and listener reads that target back on every use. onViewCreated decides whether
 * to hide the message and add the scanner. The scanner's callbacks then fill the field, report
 * codes and toggle the message.
 */
package app.devices

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.barcode.BarcodeListener
import app.barcode.BarcodeScanFragment
import com.google.mlkit.vision.barcode.common.Barcode
import dialogs.BaseDialogFragment
import tv.perception.android.elshasha.R

/**
 * Authorises a device by its code: typed in, or scanned with the camera where the device has one
 * (otherwise the dialog says no camera is available). The code goes to the listener; the listener
 * closes the dialog once the code was accepted.
 */
class AddDeviceDialog : BaseDialogFragment(), BarcodeListener, BarcodeScanFragment.CameraPermissionListener {

    interface AddDeviceListener {
        fun onCodeEntered(code: String?)
    }

    /**
     * This is not held in a field; it is read from the target fragment on each access. It is null
     * when the target is not an AddDeviceListener, and then Add and scans report nothing.
     */
    private val listener get() = targetFragment as? AddDeviceListener
    private var codeField: EditText? = null
    private var cameraMessage: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = resources.getDimensionPixelSize(R.dimen.space_screen_padding)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        val title = TextView(context)
        title.setText(R.string.AddDevice)
        root.addView(title)

        val scanContainer = FrameLayout(context)
        // The container takes the fragment_container id so the scanner fragment can be added into
        // it and found again through findFragmentById.
        scanContainer.id = R.id.fragment_container
        root.addView(scanContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val message = TextView(context)
        message.setText(R.string.NoCameraAvailable)
        scanContainer.addView(message)
        cameraMessage = message

        val field = EditText(context)
        field.setHint(R.string.EnterCode)
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        field.setSingleLine()
        // The starting code comes from the arguments that show stored; a null code leaves the
        // field empty.
        field.setText(arguments?.getString(KEY_CODE))
        root.addView(field)
        codeField = field

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        val cancel = Button(context)
        cancel.setText(R.string.Cancel)
        cancel.setOnClickListener { dismiss() }
        val add = Button(context)
        add.setText(R.string.Add)
        // Add reports the text with surrounding spaces trimmed and does not dismiss the dialog
        // itself.
        add.setOnClickListener { listener?.onCodeEntered(field.text.toString().trim()) }
        buttons.addView(cancel)
        buttons.addView(add)
        root.addView(buttons)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hasCamera = requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        // Without a camera the no-camera message stays visible. With a camera it is hidden and
        // shows again only if onCameraPermission reports a denial.
        if (hasCamera) {
            cameraMessage?.visibility = View.GONE
        }
        // The null check keeps a second scanner from being added when the view is recreated and
        // the child fragment was already restored.
        if (hasCamera && childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, BarcodeScanFragment.newInstance(this, this), BarcodeScanFragment.TAG)
                .commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These references are dropped along with the view, so callbacks that arrive later, such
        // as a late scan, meet null fields instead of detached views.
        codeField = null
        cameraMessage = null
    }

    override fun onBarcodeScanned(barcode: Barcode) {
        codeField?.setText(barcode.rawValue)
        // A scanned value is reported as it is, not trimmed like typed input, and it can be null
        // when the barcode carries no raw value.
        listener?.onCodeEntered(barcode.rawValue)
    }

    override fun onCameraPermission(granted: Boolean) {
        cameraMessage?.visibility = if (granted) View.GONE else View.VISIBLE
    }

    companion object {
        private const val KEY_CODE = "code"

        fun getTag(): String = AddDeviceDialog::class.java.name

        /**
         * @param code a code to start with (e.g. from a link), or null
         */
        fun show(code: String?, fragmentManager: FragmentManager, listener: AddDeviceListener) {
            // Does nothing once the manager's state is saved, because the commit inside show would
            // then throw. It also does nothing when a dialog with this tag is already present, so
            // repeated calls do not stack dialogs.
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(getTag()) != null) {
                return
            }
            val dialog = AddDeviceDialog()
            // The listener must be a Fragment; any other implementation makes this cast throw
            // ClassCastException.
            dialog.setTargetFragment(listener as Fragment, 0)
            dialog.arguments = Bundle().apply { putString(KEY_CODE, code) }
            dialog.show(fragmentManager, getTag())
        }
    }
}
