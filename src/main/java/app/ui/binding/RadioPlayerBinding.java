/*
 * Binds the radio player screen, a LinearLayout whose children include four nested sub-layouts and
 * a row of playback and volume controls. For each nested layout, bind finds the enclosing view by
 * id and passes it to that layout's own bind, so fields such as artwork hold binding objects
 * rather than views. Lookups and nested binds run strictly in field order, and the first failure
 * anywhere ends the whole bind with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the radio_player layout, looked up once. bind throws if a view is missing.
 */
public final class RadioPlayerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding whose views are reached as toolbarLayout.toolbar, toolbarLayout.channelNumber
   * and toolbarLayout.channelName.
   */
  @NonNull
  public final RadioToolbarBinding toolbarLayout;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final RadioArtworkBinding artwork;

  @NonNull
  public final RadioPlayerLayoutBinding playerLayout;

  @NonNull
  public final RadioChannelBarBinding channelBar;

  @NonNull
  public final MaterialButton playPauseButton;

  @NonNull
  public final MaterialButton channelListButton;

  @NonNull
  public final MaterialButton favoriteButton;

  @NonNull
  public final MaterialButton volumeDownButton;

  @NonNull
  public final SeekBar volumeBar;

  @NonNull
  public final MaterialButton volumeUpButton;

  private RadioPlayerBinding(@NonNull LinearLayout rootView, @NonNull RadioToolbarBinding toolbarLayout, @NonNull MediaRouteButton mediaRouteButton, @NonNull RadioArtworkBinding artwork, @NonNull RadioPlayerLayoutBinding playerLayout, @NonNull RadioChannelBarBinding channelBar, @NonNull MaterialButton playPauseButton, @NonNull MaterialButton channelListButton, @NonNull MaterialButton favoriteButton, @NonNull MaterialButton volumeDownButton, @NonNull SeekBar volumeBar, @NonNull MaterialButton volumeUpButton) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.mediaRouteButton = mediaRouteButton;
    this.artwork = artwork;
    this.playerLayout = playerLayout;
    this.channelBar = channelBar;
    this.playPauseButton = playPauseButton;
    this.channelListButton = channelListButton;
    this.favoriteButton = favoriteButton;
    this.volumeDownButton = volumeDownButton;
    this.volumeBar = volumeBar;
    this.volumeUpButton = volumeUpButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with a null parent gives the root no parent LayoutParams; the caller must add
   * getRoot() to a hierarchy itself.
   */
  @NonNull
  public static RadioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.radio_player, null, false));
  }

  @NonNull
  public static RadioPlayerBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // A nested bind can throw on its own. If the toolbarLayout view exists but lacks its toolbar
    // child, RadioToolbarBinding.bind throws before any later lookup here runs, and its message
    // names the nested id.
    missingId: {
      id = R.id.toolbarLayout;
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // Binding right after the null check makes a broken toolbar layout fail before the rest of
      // this screen is searched.
      RadioToolbarBinding toolbarLayout = RadioToolbarBinding.bind(toolbarLayoutView);

      id = R.id.mediaRouteButton;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.artwork;
      View artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }
      // RadioArtworkBinding.bind casts artworkView to FrameLayout, so the view with id artwork
      // must be one.
      RadioArtworkBinding artwork = RadioArtworkBinding.bind(artworkView);

      id = R.id.playerLayout;
      View playerLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (playerLayoutView == null) {
        break missingId;
      }
      // The nested binding exposes the RadioPlayerView as playerLayout.playerView; this class
      // holds no direct reference to it.
      RadioPlayerLayoutBinding playerLayout = RadioPlayerLayoutBinding.bind(playerLayoutView);

      id = R.id.channelBar;
      View channelBarView = ViewBindings.findChildViewById(rootView, id);
      if (channelBarView == null) {
        break missingId;
      }
      // The bar's channelName is separate from toolbarLayout.channelName, because each nested bind
      // searches only within its own root view.
      RadioChannelBarBinding channelBar = RadioChannelBarBinding.bind(channelBarView);

      id = R.id.playPauseButton;
      MaterialButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.channelListButton;
      MaterialButton channelListButton = ViewBindings.findChildViewById(rootView, id);
      if (channelListButton == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      MaterialButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.volumeDownButton;
      MaterialButton volumeDownButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeDownButton == null) {
        break missingId;
      }

      id = R.id.volumeBar;
      // A plain SeekBar, unlike the MaterialButton controls around it; a layout that puts a
      // different view type under this id fails at this assignment.
      SeekBar volumeBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      id = R.id.volumeUpButton;
      MaterialButton volumeUpButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeUpButton == null) {
        break missingId;
      }

      // Reached only after all eleven children and the four nested binds succeeded; the cast
      // requires a LinearLayout root.
      return new RadioPlayerBinding((LinearLayout) rootView, toolbarLayout, mediaRouteButton, artwork, playerLayout, channelBar, playPauseButton, channelListButton, favoriteButton, volumeDownButton, volumeBar, volumeUpButton);
    }
    // id still holds the value set by the step that broke out, so this names the missing top-level
    // child, not a nested one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
