/*
 * Shows a dialog with a single-line text field that holds a device's current name, and reports the
 * edited name to a listener when Rename is tapped. show stores the device id and current name in
 * the arguments, sets the listener directly on the instance and adds the dialog under its
 * class-name tag. onCreateDialog then reads the arguments back to build the field and the buttons.
 */
package app.devices

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentManager
import app.ui.binding.DialogEditTextBinding
import dialogs.BaseDialogFragment
import tv.perception.android.elshasha.R
import tv.perception.android.views.FormattedTextInputEditText
import app.util.ViewUtils

class RenameDeviceDialog : BaseDialogFragment() {

    companion object {
        fun getTag(): String {
            return RenameDeviceDialog::class.java.name
        }

        /**
         * Nothing is shown when the manager's state is already saved, because the commit is
         * skipped. A freshly created instance is never already added, so only the state check can
         * stop it.
         */
        fun show(deviceId: Int, currentName: String, fragmentManager: FragmentManager,
                 onRenameDeviceListener: RenameDeviceListener) {
            val fragment: RenameDeviceDialog = createInstance()
            setListener(fragment, onRenameDeviceListener)
            val args = Bundle()
            args.putInt("device_id", deviceId)
            args.putString("current_name", currentName)
            fragment.arguments = args
            if (!fragmentManager.isStateSaved() && !fragment.isAdded()) {
                fragmentManager.beginTransaction().add(fragment, getTag()).commit()
            }
        }

        private fun createInstance(): RenameDeviceDialog {
            val dialog = RenameDeviceDialog()
            return dialog
        }

        /**
         * The listener lives only in this field, not in the arguments. An instance recreated by
         * the system therefore has no listener, and tapping Rename then sends nothing.
         */
        private fun setListener(serverDialog: RenameDeviceDialog?, listener: RenameDeviceListener?) {
            serverDialog!!.listener = listener
        }
    }

    private var listener: RenameDeviceListener? = null

    private fun onRenameConfirmed(deviceId: Int, editText: FormattedTextInputEditText, dialogInterface: DialogInterface, i: Int) {
        if (listener != null) {
            listener!!.onRenameDevice(deviceId, editText.text.toString())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mBuilder = createDialogBuilder()
        mBuilder.setTitle(R.string.RenameDevice)
        val currentName = if (arguments != null) arguments!!.getString("current_name") else null
        // getInt returns 0 when the key is missing; the !! throws only when there are no arguments
        // at all.
        val deviceId = (if (arguments != null) arguments!!.getInt("device_id") else null)!!

        val binding = DialogEditTextBinding.inflate(LayoutInflater.from(context), null, false)
        val editText = binding.editText
        editText.setSingleLine()
        editText.inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).or(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        editText.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        // Longer input is cut to 128 characters. Afterwards the cursor is placed after the current
        // name, or at 0 when there is no text.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(128))
        editText.setText(currentName)
        editText.setSelection(if (editText.text != null) editText.text!!.length else 0)

        mBuilder.setView(binding.rootView)
        // The text is passed as typed, untrimmed and possibly empty. Cancel has no handler and
        // just closes the dialog.
        mBuilder.setPositiveButton(R.string.Rename) { dialogInterface, i -> onRenameConfirmed(deviceId, editText, dialogInterface, i) }
        mBuilder.setNegativeButton(R.string.Cancel, null)

        return ViewUtils.openKeyboardWhenShown(mBuilder, editText, requireActivity(), true)
    }

    interface RenameDeviceListener {
        fun onRenameDevice(deviceId: Int, newName: String)
    }
}
