/*
 * Receives a playback error's code, message and extras so an implementer can act on them.
 */
package app.player.error;

import app.model.ItemArgs;

public interface ErrorDataCallback {

    void onErrorData(ItemArgs args);
}
