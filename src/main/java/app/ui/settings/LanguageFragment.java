/*
 * Shows the app's available locales as radio buttons and restarts the app when the user picks a
 * different one. populateLanguages rebuilds the group from DeviceFlags' locale list and checks the
 * saved language. If nothing is saved it uses the device default, and if that is not in the list
 * it uses en-GB. It runs from both onViewCreated and setupContent. Each button's id and tag equal
 * its index in the locale list, which is how onLanguageChecked maps a checked button back to a
 * Locale. A new choice is saved in AppSettings, applied, and followed by finishing the current
 * activity and launching Harrow.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import app.ui.binding.FragmentLanguageBinding;
import app.settings.AppSettings;
import app.settings2.BaseMaxWidthFragment;
import app.util.DeviceFlags;
import app.util.ViewUtils;

import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;

public class LanguageFragment extends BaseMaxWidthFragment {

    private FragmentLanguageBinding binding;

    /**
     * RadioGroup reports check changes here. The isChecked test lets only the newly checked button
     * act. selectedIndex is the index that was checked when the list was built, not the current
     * selection.
     */
    private void onLanguageChecked(int selectedIndex,
                                   @NonNull List<Locale> languages,
                                   RadioGroup group, int checkedId) {
        RadioButton radioButton = group.findViewById(checkedId);
        if (radioButton.isChecked()) {
            // process language selection
            int i = (int) radioButton.getTag();
            // Tapping the language that is already active does nothing, so no restart happens.
            if (i != selectedIndex) {
                // store new choice
                AppSettings.setSelectedLanguageLocale(DeviceFlags.toLanguageTag(languages.get(i)));
                // The value applied is read back from settings, so it is exactly the tag that was
                // just stored.
                DeviceFlags.applyLanguage(AppSettings.getSelectedLanguageLocale());
                // restart app
                requireActivity().finish();
                // The activity is finished and a fresh one started so the whole UI is rebuilt
                // under the new locale.
                requireActivity().startActivity(new Intent(getActivity(), Harrow.class));
            }
        }
    }

    @Override
    public void setupContent(int number, Bundle args) {
        // Rebuilds the list from current settings each time the base class sets up this content.
        populateLanguages();
    }

    @Override
    public String getTitle() {
        return getString(R.string.GaUILanguageSettings);
    }

    @Override
    protected View getMaxWidthView() {
        return binding.content;
    }

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (binding = FragmentLanguageBinding.inflate(inflater, container, false)).getRoot();
        applyMaxWidthOnPreDraw(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setProgress(R.string.Language, 0);
    }

    /**
     * List available languages
     */
    private void populateLanguages() {
        // remove all children
        binding.languageGroup.setOnCheckedChangeListener(null);
        // The listener is detached first, because removing views and calling setChecked during the
        // rebuild would otherwise fire onLanguageChecked and could trigger a restart.
        binding.languageGroup.removeAllViews();
        // add languages as a radio buttons
        List<Locale> languages = DeviceFlags.getAvailableLocales();
        List<String> options = DeviceFlags.getDisplayNames(languages);
        String savedLocale = AppSettings.getSelectedLanguageLocale();
        // When no language has been saved, the device's default locale is used, converted to the
        // same tag format.
        if (savedLocale == null) {
            savedLocale = DeviceFlags.toLanguageTag(Locale.getDefault());
        }
        int selectedIndex = DeviceFlags.indexOf(languages, savedLocale);
        // indexOf returns -1 when the tag is not in the list. If en-GB is also absent, the index
        // stays -1 and no button starts checked.
        if (selectedIndex == -1) {
            selectedIndex = DeviceFlags.indexOf(languages, "en-GB");
        }
        int i = 0;
        for (String option : options) {
            RadioButton rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button, binding.languageGroup, false);
            rb.setText(option);
            // The id and the tag both equal the loop index. For example, the third option gets id
            // 2 and tag 2, so findViewById(2) finds it and languages.get(2) gives its Locale.
            rb.setId(i);
            rb.setTag(i);
            rb.setChecked(i == selectedIndex);
            // Text direction follows the current UI direction, not each language's own script.
            rb.setTextDirection(ViewUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            binding.languageGroup.addView(rb);
            ++i;
        }
        binding.languageGroup.setOrientation(LinearLayout.VERTICAL);
        // capture change
        final int checkedIndex = selectedIndex;
        binding.languageGroup.setOnCheckedChangeListener((group, checkedId) -> onLanguageChecked(checkedIndex, languages, group, checkedId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the binding exists, so the group is filled before the user sees it.
        populateLanguages();
    }
}
