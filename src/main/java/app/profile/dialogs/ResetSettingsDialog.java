/*
 * Lists reset actions for TV and radio channel settings and opens a ResetChannelsDialog for the
 * row tapped. The dialog keeps no state of its own. onCreateDialog hides rows for features that
 * are turned off and sends every row's click to onClick, which maps the row to a code. A
 * configuration change simply dismisses the dialog and shows it again.
 */
package app.profile.dialogs;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.settings.AppConfig;

import app.ui.binding.ProfileResetSettingsBinding;

import types.Feature;

import dialogs.BaseDialogFragment;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

public class ResetSettingsDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "j";

    private static ResetSettingsDialog newInstance() {
        return new ResetSettingsDialog();
    }

    /**
     * Skipped when the manager is null or has saved its state. An existing fragment under TAG is
     * reused, and pending transactions are flushed so it is never added twice.
     */
    public static void show(FragmentManager fm) {
        if (fm != null && !fm.isStateSaved()) {
            ResetSettingsDialog fragment = (ResetSettingsDialog) fm.findFragmentByTag(TAG);

            if (fragment == null) {
                fragment = newInstance();
                fragment.setRetainInstance(false);
            }

            fm.executePendingTransactions();
            if (!fragment.isAdded()) {
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaProfileResetSettings));
    }

    @Override
    public void onClick(View v) {
        // TV rows map to codes 1 to 4 and the matching radio rows to 11 to 14, in the order sort,
        // lock, skip, favorites. Each confirmation opens in the child fragment manager, so it
        // belongs to this dialog.
        if (v.getId() == R.id.tvResetSort) {
            ResetChannelsDialog.show(getChildFragmentManager(), 1);
        } else if (v.getId() == R.id.tvResetLock) {
            ResetChannelsDialog.show(getChildFragmentManager(), 2);
        } else if (v.getId() == R.id.tvResetSkip) {
            ResetChannelsDialog.show(getChildFragmentManager(), 3);
        } else if (v.getId() == R.id.tvResetFavorites) {
            ResetChannelsDialog.show(getChildFragmentManager(), 4);
        } else if (v.getId() == R.id.radioResetSort) {
            ResetChannelsDialog.show(getChildFragmentManager(), 11);
        } else if (v.getId() == R.id.radioResetLock) {
            ResetChannelsDialog.show(getChildFragmentManager(), 12);
        } else if (v.getId() == R.id.radioResetSkip) {
            ResetChannelsDialog.show(getChildFragmentManager(), 13);
        } else if (v.getId() == R.id.radioResetFavorites) {
            ResetChannelsDialog.show(getChildFragmentManager(), 14);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With nothing to save, the dialog is rebuilt by dismissing it and calling show on the
        // parent manager.
        dismiss();
        show(getParentFragmentManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.ResetSettings);

        // Close has no listener, so tapping it only dismisses the dialog.
        builder.setPositiveButton(R.string.Close, null);

        final ProfileResetSettingsBinding binding = ProfileResetSettingsBinding.inflate(getLayoutInflater());
        LinearLayout content = binding.getRoot();

        // Both sort rows follow the channel sort setting. When the radio feature is off, the block
        // below then hides the whole radio section, including the radio sort row.
        binding.tvResetSort.setVisibility(AppConfig.isChannelSortEnabled() ? View.VISIBLE : View.GONE);
        binding.radioResetSort.setVisibility(AppConfig.isChannelSortEnabled() ? View.VISIBLE : View.GONE);
        if (!AppConfig.isFeatureEnabled(Feature.RADIO)) {
            binding.radioSectionTitle.setVisibility(View.GONE);
            binding.radioResetSort.setVisibility(View.GONE);
            binding.radioResetLock.setVisibility(View.GONE);
            binding.radioResetSkip.setVisibility(View.GONE);
            binding.radioResetFavorites.setVisibility(View.GONE);
        }

        // Hidden rows still get the listener, but they cannot be tapped while gone.
        binding.tvResetSort.setOnClickListener(this);
        binding.tvResetLock.setOnClickListener(this);
        binding.tvResetSkip.setOnClickListener(this);
        binding.tvResetFavorites.setOnClickListener(this);
        binding.radioResetSort.setOnClickListener(this);
        binding.radioResetLock.setOnClickListener(this);
        binding.radioResetSkip.setOnClickListener(this);
        binding.radioResetFavorites.setOnClickListener(this);

        prepareContentView(content);

        builder.setView(content);

        return builder.create();
    }

}
