package app.profile.dialogs;

/**
 * Told when a profile dialog changed which profiles exist or which one is current (a profile was
 * deleted), so the settings page can close or reload.
 */
public interface LoadingListener {
    void onProfileSwitched(long guid);
}
