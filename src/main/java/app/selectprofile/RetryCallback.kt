/*
 * Dialog callback whose confirm reruns the fragment's step 303; alternate and cancel do nothing.
 */
package app.selectprofile

import dialogs.MessageDialog

class RetryCallback(private val fragment: SelectProfileFragment) : MessageDialog.DialogCallback {
    override fun onConfirm() {
        fragment.setupContent(303, null)
    }

    override fun onAlternate() {}

    override fun onCancel() {}
}
