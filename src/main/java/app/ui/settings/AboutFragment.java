/*
 * Builds the settings About screen. onCreateView inflates a view binding and hands its root to
 * applyMaxWidthOnPreDraw, which this class overrides to keep the base width limiting and also to
 * fill in the version line and wire the link rows. Taps on those rows all go to onClick, which
 * picks an action by the tapped view's id. The binding is live only between onCreateView and
 * onDestroyView. onResume reports the screen title for tracking only when tracking is enabled.
 */
package app.ui.settings;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.settings2.BaseMaxWidthFragment;
import app.ui.binding.FragmentAboutBinding;
import app.util.DeviceFlags;
import app.util.ScreenUtils2;
import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.settings.application.LicencesActivity;

public class AboutFragment extends BaseMaxWidthFragment implements View.OnClickListener {

    private FragmentAboutBinding binding;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void setupContent(int number, Bundle args) {

    }

    @Override
    protected View getMaxWidthView() {
        return binding.content;
    }

    @Override
    public String getTitle() {
        return getString(R.string.GaAbout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is assigned inside the expression so it is already set when
        // applyMaxWidthOnPreDraw reads binding.licenceButton and the other rows on the next line.
        FrameLayout root = (binding = FragmentAboutBinding.inflate(inflater, container, false)).getRoot();
        applyMaxWidthOnPreDraw(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, any code that reads binding, such as getMaxWidthView or
        // applyMaxWidthOnPreDraw, would throw until the view is created again.
        binding = null;
    }

    @Override
    protected void applyMaxWidthOnPreDraw(@NonNull View view) {
        super.applyMaxWidthOnPreDraw(view);
        // add version
        TextView textView = view.findViewById(R.id.version);
        // The pattern "%s %s (%d)" joins the localized Version label, the version name and the
        // numeric code, for example "Version 10.1.6 (1001060)". DeviceFlags.getLocale() controls
        // how the number is formatted.
        textView.setText("" +
                String.format(DeviceFlags.getLocale(), "%s %s (%d)", getString(R.string.Version),
                        "10.1.6", 1001060));
        // a long press on the version opens the server choice
        textView.setOnLongClickListener(v -> {
            MessageDialog.showCodeOnly(getParentFragmentManager(), -102);
            // Returning true consumes the long press, so no ordinary click fires after the dialog
            // is shown.
            return true;
        });
        // add clickables
        TextView licenceButton = binding.licenceButton;
        int flags = licenceButton.getPaintFlags();
        // OR-ing in the underline bit keeps whatever paint flags the view already has, such as
        // anti-aliasing.
        flags |= TextPaint.UNDERLINE_TEXT_FLAG;
        licenceButton.setPaintFlags(flags);
        // The listener goes on the surrounding container, not the text itself, so the whole row
        // can be tapped. onClick then decides what to do from the id of the tapped view.
        binding.licenceContainer.setOnClickListener(this);
        TextView websiteButton = binding.websiteButton;
        flags = websiteButton.getPaintFlags();
        flags |= TextPaint.UNDERLINE_TEXT_FLAG;
        websiteButton.setPaintFlags(flags);
        binding.websiteContainer.setOnClickListener(this);
        binding.copyrightButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        setProgress(R.string.About, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, so the screen is reported again each time the user
        // comes back to it.
        if (ScreenUtils2.isTrackingEnabled(requireContext())) {
            App.trackScreenName(getTitle());
        }
    }

    @Override
    public void onClick(View view) {
        // A view whose id matches none of the three branches is ignored.
        if (view.getId() == R.id.buttonCopyright) {
            ScreenUtils2.openUrl(requireContext(), getString(R.string.CopyrightUrl), false);
        } else if (view.getId() == R.id.buttonWebsite) {
            ScreenUtils2.openUrl(requireContext(), getString(R.string.WebsiteUrl), false);
        } else if (view.getId() == R.id.buttonLegal) {
            LicencesActivity.start(requireContext());
        }
    }
}
