package tv.perception.android.player;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import playback.PlayerState;
import thumbnails.ThumbnailController;
import tv.perception.android.model.ApiThumbnail;
import tv.perception.android.model.Epg;
import tv.perception.android.model.Mask;
import types.ContentType;

/**
 * What PlayerController tells the screen that shows it (the player or the radio screen). Every
 * method has an empty default, so a screen overrides only what it shows.
 */
public interface PlayerListener {

    /** The backend's view was created or replaced. */
    default void onPlayViewChanged(View view) {
    }

    /** A stream is being resolved or buffered; hasNewStream is true for a new stream. */
    default void onLoading(boolean hasNewStream) {
    }

    default void onPlaybackReady() {
    }

    /** Playback has really started; fromBuffer is true after a rebuffer. */
    default void onStarted(boolean fromBuffer) {
    }

    default void onPaused() {
    }

    default void onCompletion() {
    }

    default void onReleased() {
    }

    default void onPlaybackStateChanged() {
    }

    /** The channel or content changed. */
    default void onPlayContentChanged() {
    }

    /**
     * The programme or the content's details changed. Not named onContentChanged: that is
     * Activity's callback of setContentView, which runs before the player's views exist.
     */
    default void onContentDetailsChanged() {
    }

    default void onTypeChanged(PlayerState type) {
    }

    default void onError(int errorCode, String message, Bundle bundle) {
    }

    default void onToastError(int errorCode, String errorMessage, long length) {
    }

    default void onMaskShow(MaskView.Type type, String extra, boolean fromStart) {
    }

    default void onMaskHide() {
    }

    default void loadThumbnails(ApiThumbnail thumbnail, ArrayList<Mask> masks, Long time, ContentType type) {
    }

    default ThumbnailController getThumbnailController() {
        return null;
    }

    default void onEpgChanged(Epg programme) {
    }

    default void onEpgLoaded(Epg programme) {
    }

    default void onBottomBarRefresh() {
    }

    default void onBannerHide() {
    }

    default void onBannerRefresh() {
    }

    default void onBannerReset() {
    }

    default void onBannerPause() {
    }

    default void onPauseBanner() {
    }

    default void onBufferingStart() {
    }

    default void onBufferingEnd() {
    }

    default void onTrackChanged(PlayerEvents.PlayerEventType eventType, String name, boolean index) {
    }

    default void onCastSessionChanged(PlayerState state) {
    }

    default void onCastConnected() {
    }

    default void onCastDisconnected() {
    }

    default void onPlayerEvent(int eventCode, String text, long value) {
    }

    default void onPlaybackError() {
    }

    default void onPlaybackIdle() {
    }

    default void onPlayingChanged(boolean playWhenReady) {
    }

    default void onStreamStopped() {
    }

    default void showPlayIcon() {
    }

    /** The channel changed without the screen asking (radio). */
    default void reloadChannel() {
    }
}
