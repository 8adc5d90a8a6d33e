/*
 * Shows seven reminder offsets, from the time of the event up to 60 minutes before it, as a
 * vertical radio group whose checked button matches the profile's stored default. When the user
 * picks a different value, the save goes through RemindersTimeViewModel with a
 * SaveReminderCallback bound to the chosen button. On success the callback stores the value in the
 * profile and refreshes MyContentManager. On error it re-checks the button for the value that is
 * still stored. The view binding exists only between onCreateView and onDestroyView, and
 * bindRadioOptions rebuilds the whole list each time it runs.
 */
package reminders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import app.mycontent.MyContentManager
import app.settings.UserSession
import app.settings2.BaseMaxWidthFragment
import app.ui.binding.FragmentRemindersTimeBinding
import app.util.ViewUtils
import asynctask.Result2
import asynctask.ResultCallback
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import tv.perception.android.elshasha.R
import tv.perception.android.net.ApiResponse

class RemindersTimeFragment : BaseMaxWidthFragment() {
    /**
     * Built when the fragment is constructed, on lifecycleScope, so a save launched here is
     * cancelled when the fragment's lifecycle is destroyed.
     */
    private val viewModel = RemindersTimeViewModel(RemindersTimeRepository(), lifecycleScope)
    private var binding: FragmentRemindersTimeBinding? = null
    private fun getBinding(): FragmentRemindersTimeBinding {
        // Valid only from onCreateView until onDestroyView sets binding to null; outside that window this
        // throws NullPointerException.
        return binding!!
    }

    private fun bindRadioOptions() {
        // The listener is detached first, so checks set while the buttons are rebuilt do not reach
        // onReminderSelected.
        getBinding().radioGroup.setOnCheckedChangeListener(null)
        // bindRadioOptions runs from both onViewCreated and setupContent, so old buttons are
        // cleared here; otherwise every option would appear twice.
        getBinding().radioGroup.removeAllViews()
        // LinkedHashMap keeps insertion order, so the buttons appear as 0, 1, 5, 10, 15, 30 and 60
        // minutes; each key is a label and each value is an offset in milliseconds.
        val timeValues: MutableMap<String, Long> = LinkedHashMap()
        timeValues[getString(R.string.OnTimeOfEvent)] = TimeUnit.MINUTES.toMillis(0)
        // The literal ${minute} placeholder is replaced by the count, so the "5" entry pairs that
        // label with 300000 ms.
        timeValues[getString(R.string.MinuteBefore).replace(
            "\${minute}",
            "1"
        )] = TimeUnit.MINUTES.toMillis(1)
        timeValues[getString(R.string.MinuteBefore).replace(
            "\${minute}",
            "5"
        )] = TimeUnit.MINUTES.toMillis(5)
        timeValues[getString(R.string.MinuteBefore).replace(
            "\${minute}",
            "10"
        )] = TimeUnit.MINUTES.toMillis(10)
        timeValues[getString(R.string.MinuteBefore).replace(
            "\${minute}",
            "15"
        )] = TimeUnit.MINUTES.toMillis(15)
        timeValues[getString(R.string.MinuteBefore).replace(
            "\${minute}",
            "30"
        )] = TimeUnit.MINUTES.toMillis(30)
        timeValues[getString(R.string.MinuteBefore).replace(
            "\${minute}",
            "60"
        )] = TimeUnit.MINUTES.toMillis(60)
        for ((key, value) in timeValues) {
            val rb: RadioButton =
                layoutInflater.inflate(
                    R.layout.radio_button,
                    binding!!.radioGroup,
                    false
                ) as RadioButton
            rb.text = key
            // A fresh id lets the RadioGroup track which button is checked, and lets
            // onReminderSelected find the button by the id it receives.
            rb.id = View.generateViewId()
            // The tag holds the Long offset that the selection and save callbacks read back.
            rb.tag = value
            val profile = UserSession.getProfile()
            // Only an exact match with the stored default is checked, so if no profile exists, or
            // the stored value is not one of the seven, no button starts checked.
            rb.isChecked = profile != null && profile.getDefaultReminderTime() == value
            rb.textDirection = if (ViewUtils.isRtl()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            getBinding().radioGroup.addView(rb)
        }
        getBinding().radioGroup.orientation = LinearLayout.VERTICAL
        // The listener is attached last, so only changes made after the rebuild trigger a save.
        getBinding().radioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup, i: Int ->
            this.onReminderSelected(
                group,
                i
            )
        }
        )
    }

    private fun onReminderSelected(group: RadioGroup, id: Int) {
        // Ids that match no button, such as the -1 a cleared group reports, end here without a
        // save.
        val rb = group.findViewById<RadioButton>(id) ?: return
        // Only a checked button whose value differs from the stored one starts a save.
        val time = rb.tag as Long
        if (rb.isChecked && UserSession.getProfile()?.getDefaultReminderTime() != time) {
            // The callback keeps the button so that the result handlers can read its tag and reach
            // its group.
            viewModel.setDefaultReminderTime(time, SaveReminderCallback(rb))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must be set before getBinding is called below.
        binding = FragmentRemindersTimeBinding.inflate(inflater, container, false)
        applyMaxWidthOnPreDraw(getBinding().root)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // setupContent's null check depends on this reset after the view is gone.
        binding = null
    }

    override fun setupContent(fragmentType: Int, savedInstanceState: Bundle?) {
        // setupContent can arrive when no view exists; in that case the list is not built.
        if (binding == null) return
        bindRadioOptions()
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getMaxWidthView(): View {
        return getBinding().layoutContainer
    }

    override fun onResume() {
        super.onResume()
        setProgress(R.string.ReminderTime, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindRadioOptions()
    }

    /**
     * Handles the outcome of one save for the given button.
     */
    private class SaveReminderCallback(rb: RadioButton) : ResultCallback<ApiResponse> {
        private val rb: RadioButton

        init {
            this.rb = rb
        }

        override fun onLoading(loading: Boolean) {}
        override fun onSuccess(result: Result2.Success<ApiResponse>) {
            val profile = UserSession.getProfile()
            if (profile != null) {
                // Writes the button's millisecond offset into the session profile, if one exists.
                profile.setDefaultReminderTime(rb.tag as Long)
            }
            // The refresh runs after the profile update, even when there is no profile.
            MyContentManager.refresh()
        }

        override fun onError(result: Result2.Error<ApiResponse>) {
            // Called on the IO thread: the selection is restored on the main thread to the value
            // that is still stored.
            rb.post {
                // A rebuild may already have removed this button from its group; a button with no
                // RadioGroup parent leaves the selection alone.
                val group = rb.parent as? RadioGroup ?: return@post
                val saved = UserSession.getProfile()?.getDefaultReminderTime()
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i) as? RadioButton ?: continue
                    // Matches by tag: if saving 15 minutes fails while 300000 ms is stored, the
                    // 5-minute button is checked again.
                    if (child.tag == saved) {
                        // Checking the button fires onReminderSelected, but its value equals the
                        // stored one, so no new save starts.
                        child.isChecked = true
                        return@post
                    }
                }
                // With no profile, or a stored value outside the list, the group is cleared; the
                // -1 this reports returns early in onReminderSelected.
                group.clearCheck()
            }
        }
    }

    companion object {
        /**
         * Creates a fragment with no arguments.
         */
        fun newInstance(): RemindersTimeFragment {
            return RemindersTimeFragment()
        }
    }
}
