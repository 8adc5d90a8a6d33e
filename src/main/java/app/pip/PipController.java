/*
 * Declares the Picture-in-Picture operations an activity hands off: support check, entering, mode
 * changes, refreshing actions and teardown.
 */
package app.pip;

import android.content.res.Configuration;

/**
 * Interface to abstract Picture-in-Picture behavior.
 */
public interface PipController {
    boolean isSupported();
    void enterPip();
    void onPipModeChanged(boolean isInPipMode, Configuration newConfig);
    void updatePipActions();
    void onDestroy();
}
