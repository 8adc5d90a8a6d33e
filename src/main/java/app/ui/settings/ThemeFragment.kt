/*
 * Shows one radio button per theme mode in the RadioGroup of the FragmentLanguageBinding layout
 * and saves the checked mode. The binding lives from onCreateView to onDestroyView. populateModes
 * rebuilds the buttons from MODES and checks the one equal to the mode stored in AppSettings. A
 * change the user makes is written to AppSettings and passed to
 * AppCompatDelegate.setDefaultNightMode.
 */
package app.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import app.settings.AppSettings
import app.settings2.BaseMaxWidthFragment
import app.ui.binding.FragmentLanguageBinding
import tv.perception.android.elshasha.R

/**
 * Picks the app theme: follow the system, light or dark. The choice is stored and applied at once.
 */
class ThemeFragment : BaseMaxWidthFragment() {

    private var binding: FragmentLanguageBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FragmentLanguageBinding.inflate(inflater, container, false).also { binding = it }.root
        applyMaxWidthOnPreDraw(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding along with the view, so populateModes and getMaxWidthView find nothing
        // afterwards instead of touching a destroyed view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateModes()
    }

    override fun onStart() {
        super.onStart()
        setTitleText(getString(R.string.Theme), null)
    }

    override fun setupContent(selectedIndex: Int, savedInstanceState: Bundle?) {
        populateModes()
    }

    override fun getTitle(): String = getString(R.string.Theme)

    override fun getMaxWidthView(): View? = binding?.content

    private fun populateModes() {
        val group = binding?.languageGroup ?: return
        // The listener is removed first because adding a button that is already checked makes the
        // RadioGroup report it, which would otherwise run the save logic during a rebuild.
        group.setOnCheckedChangeListener(null)
        // Clearing keeps repeated calls, from onViewCreated and setupContent, from stacking a
        // second set of buttons.
        group.removeAllViews()
        val selected = AppSettings.getAppThemeMode()
        for ((mode, label) in MODES) {
            val button = LayoutInflater.from(context).inflate(R.layout.radio_button, group, false) as RadioButton
            // RadioGroup tracks the checked button by id, so each inflated button needs its own
            // id; the mode itself travels in the tag.
            button.id = View.generateViewId()
            button.tag = mode
            button.setText(label)
            button.isChecked = mode == selected
            group.addView(button)
        }
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            val mode = radioGroup.findViewById<RadioButton>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
            // Writes and applies only a real change; picking the mode that is already stored does
            // nothing.
            if (mode != AppSettings.getAppThemeMode()) {
                AppSettings.setAppThemeMode(mode)
                AppCompatDelegate.setDefaultNightMode(mode)
            }
        }
    }

    companion object {
        /**
         * List order is the button order: system first, then light, then dark. A stored
         * MODE_NIGHT_YES checks the third button.
         */
        private val MODES = listOf(
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to R.string.ThemeSystem,
            AppCompatDelegate.MODE_NIGHT_NO to R.string.ThemeLight,
            AppCompatDelegate.MODE_NIGHT_YES to R.string.ThemeDark
        )

        fun newInstance(): ThemeFragment = ThemeFragment()
    }
}
