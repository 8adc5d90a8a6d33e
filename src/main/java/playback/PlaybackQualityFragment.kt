/*
 * Builds the screen in code: a ScrollView around a vertical LinearLayout that showLevels fills
 * with a header and a RadioGroup per network. showLevels runs when the view is made and again from
 * setupContent, clearing the layout first. Each checked button writes its level to AppSettings
 * under that network's key.
 */
package playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import app.settings.AppConfig
import app.settings.AppSettings
import app.settings2.BaseMaxWidthFragment
import tv.perception.android.elshasha.R
import tv.perception.android.model.QualityLevel

/**
 * The highest stream quality per network type (Wi-Fi, mobile, roaming), chosen from the quality
 * levels the server's configuration names. The choice is stored per network in AppSettings, which
 * the player reads as its bitrate cap.
 */
class PlaybackQualityFragment : BaseMaxWidthFragment() {

    private var content: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val scrollView = ScrollView(requireContext())
        content = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        scrollView.addView(content)
        applyMaxWidthOnPreDraw(scrollView)
        return scrollView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout dies with the view; showLevels returns early while it is null.
        content = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLevels()
    }

    override fun onStart() {
        super.onStart()
        setTitleText(getString(R.string.PlayerQuality), null)
    }

    override fun setupContent(selectedIndex: Int, savedInstanceState: Bundle?) {
        showLevels()
    }

    override fun getTitle(): String = getString(R.string.PlayerQuality)

    override fun getMaxWidthView(): View? = content

    private fun showLevels() {
        val content = content ?: return
        content.removeAllViews()
        // Networks sharing a level give one button: e.g. Wi-Fi at 4000000 with mobile and roaming
        // both at 1500000 gives two levels, 1500000 then 4000000. Levels absent from the
        // configuration are dropped.
        val levels = listOfNotNull(AppConfig.getWifiQualityLevel(), AppConfig.get3gQualityLevel(), AppConfig.getRoamingQualityLevel())
            .distinctBy { it.bitrate }
            .sortedBy { it.bitrate }
        // With no configured level the screen stays empty.
        if (levels.isEmpty()) {
            return
        }
        for ((key, title) in NETWORKS) {
            val header = TextView(requireContext())
            header.setText(title)
            content.addView(header)
            val group = RadioGroup(requireContext())
            val stored = AppSettings.getStreamBitrate(key)
            for (level in levels) {
                val button = LayoutInflater.from(context).inflate(R.layout.radio_button, group, false) as RadioButton
                button.id = View.generateViewId()
                button.text = label(level)
                group.addView(button)
                // A stored bitrate that matches no level leaves the group with nothing checked.
                button.isChecked = level.bitrate == stored
                // Attached after the initial check, so showing the stored value does not store it
                // again; only the newly checked button stores, not the one the group unchecks.
                button.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        AppSettings.storeQuality(key, level)
                    }
                }
            }
            content.addView(group)
        }
    }

    /**
     * A level with a known video height shows as e.g. "720p"; otherwise its bitrate is shown,
     * taken as bit/s, so 1500000 gives "1500 kbit/s".
     */
    private fun label(level: QualityLevel): String =
        if (level.maxVideoHeight > 0) "${level.maxVideoHeight}p" else "${level.bitrate / 1000} kbit/s"

    companion object {
        // The keys AppSettings.getStreamBitrate knows, with their section titles.
        private val NETWORKS = listOf(
            "stream_quality_2" to R.string.QualityWifi,
            "stream_quality_3g_2" to R.string.QualityMobile,
            "stream_quality_roaming_2" to R.string.QualityRoaming
        )

        fun newInstance(): PlaybackQualityFragment = PlaybackQualityFragment()
    }
}
