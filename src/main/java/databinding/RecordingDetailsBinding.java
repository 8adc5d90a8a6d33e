/*
 * Resolves the recording details screen from one recording_details tree into typed fields, five of
 * which are bindings for nested sections rather than views. inflate creates the tree with no
 * parent and hands it to bind. bind walks the ids in field order, builds each section binding as
 * soon as its view is found, and calls the private constructor only when every lookup has
 * succeeded. A single missing id ends the walk with a NullPointerException naming that id. Several
 * fields have names that differ from their ids, so searching the layout by field name will miss
 * them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import app.ui.binding.DetailsTableBinding;
import app.ui.binding.HighlightsBinding;
import app.ui.binding.MoreTextBinding;
import app.ui.binding.RecordingActionsBinding;
import app.ui.binding.ResumeBinding;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.ScrollViewEvent;

/**
 * Holds the views of the recording_details layout, looked up once. bind throws if a view is missing.
 */
public final class RecordingDetailsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollViewEvent scroll;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final View headerBackground;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView unavailable;

  @NonNull
  public final TextView rename;

  @NonNull
  public final LinearLayout playableLayout;

  /**
   * Declared as MaterialButton; if the layout's view under button_play is another class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton buttonPlay;

  /**
   * Holds a ResumeBinding built from the resumeLayout view; highlightsLayout, actionsLayout,
   * descriptionLayout and detailsLayout are likewise bindings, each created from the view with the
   * matching id.
   */
  @NonNull
  public final ResumeBinding resumeLayout;

  @NonNull
  public final HighlightsBinding highlightsLayout;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView timeLeft;

  @NonNull
  public final RecordingActionsBinding actionsLayout;

  @NonNull
  public final MoreTextBinding descriptionLayout;

  @NonNull
  public final DetailsTableBinding detailsLayout;

  @NonNull
  public final LinearLayout epgLayout;

  @NonNull
  public final TextView epgTitle;

  @NonNull
  public final TextView epgDescription;

  @NonNull
  public final TextView epgStart;

  @NonNull
  public final TextView epgEnd;

  @NonNull
  public final LinearLayout bookmarks;

  @NonNull
  public final TextView seeAll;

  @NonNull
  public final RecyclerView bookmarksList;

  @NonNull
  public final ProgressBar loading;

  /**
   * Private; bind calls it only after every lookup has succeeded, so each stored reference is
   * non-null by construction.
   */
  private RecordingDetailsBinding(@NonNull RelativeLayout rootView, @NonNull ScrollViewEvent scroll, @NonNull LinearLayout content, @NonNull View headerBackground, @NonNull ImageView headerImage, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView unavailable, @NonNull TextView rename, @NonNull LinearLayout playableLayout, @NonNull MaterialButton buttonPlay, @NonNull ResumeBinding resumeLayout, @NonNull HighlightsBinding highlightsLayout, @NonNull LinearLayout progressLayout, @NonNull ProgressBar progress, @NonNull TextView timeLeft, @NonNull RecordingActionsBinding actionsLayout, @NonNull MoreTextBinding descriptionLayout, @NonNull DetailsTableBinding detailsLayout, @NonNull LinearLayout epgLayout, @NonNull TextView epgTitle, @NonNull TextView epgDescription, @NonNull TextView epgStart, @NonNull TextView epgEnd, @NonNull LinearLayout bookmarks, @NonNull TextView seeAll, @NonNull RecyclerView bookmarksList, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.scroll = scroll;
    this.content = content;
    this.headerBackground = headerBackground;
    this.headerImage = headerImage;
    this.title = title;
    this.subtitle = subtitle;
    this.unavailable = unavailable;
    this.rename = rename;
    this.playableLayout = playableLayout;
    this.buttonPlay = buttonPlay;
    this.resumeLayout = resumeLayout;
    this.highlightsLayout = highlightsLayout;
    this.progressLayout = progressLayout;
    this.progress = progress;
    this.timeLeft = timeLeft;
    this.actionsLayout = actionsLayout;
    this.descriptionLayout = descriptionLayout;
    this.detailsLayout = detailsLayout;
    this.epgLayout = epgLayout;
    this.epgTitle = epgTitle;
    this.epgDescription = epgDescription;
    this.epgStart = epgStart;
    this.epgEnd = epgEnd;
    this.bookmarks = bookmarks;
    this.seeAll = seeAll;
    this.bookmarksList = bookmarksList;
    this.loading = loading;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is created detached, and its layout_ attributes have no
    // container to turn into params; whoever shows the screen must attach getRoot() itself.
    return bind(inflater.inflate(R.layout.recording_details, null, false));
  }

  @NonNull
  public static RecordingDetailsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The order of lookups fixes which id is reported: with both epgTitle and loading absent, the
    // break happens at epgTitle and loading is never checked.
    missingId: {
      id = R.id.scroll;
      // findChildViewById returns whatever type the assignment asks for, so a view of the wrong
      // class passes the null check and instead fails with ClassCastException on this line.
      ScrollViewEvent scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.headerBackground;
      // Declared as plain View, so any view class in the layout under this id is accepted.
      View headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.unavailable;
      TextView unavailable = ViewBindings.findChildViewById(rootView, id);
      if (unavailable == null) {
        break missingId;
      }

      // The id is button_rename while the field is rename; changing the id in XML means changing
      // this line, since the field name does not follow it.
      id = R.id.button_rename;
      TextView rename = ViewBindings.findChildViewById(rootView, id);
      if (rename == null) {
        break missingId;
      }

      id = R.id.playableLayout;
      LinearLayout playableLayout = ViewBindings.findChildViewById(rootView, id);
      if (playableLayout == null) {
        break missingId;
      }

      // The same id-to-field mismatch applies here: button_play feeds buttonPlay.
      id = R.id.button_play;
      MaterialButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.resumeLayout;
      // Section roots are fetched as plain View, and the section's binding is built only after the
      // null check, so a missing section is reported by this id, not by the section's own bind.
      View resumeLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (resumeLayoutView == null) {
        break missingId;
      }
      ResumeBinding resumeLayout = ResumeBinding.bind(resumeLayoutView);

      id = R.id.highlightsLayout;
      View highlightsLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (highlightsLayoutView == null) {
        break missingId;
      }
      HighlightsBinding highlightsLayout = HighlightsBinding.bind(highlightsLayoutView);

      id = R.id.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.timeLeft;
      TextView timeLeft = ViewBindings.findChildViewById(rootView, id);
      if (timeLeft == null) {
        break missingId;
      }

      id = R.id.actionsLayout;
      View actionsLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayoutView == null) {
        break missingId;
      }
      // If a section's own bind throws, the exception leaves bind directly, and the remaining
      // lookups from descriptionLayout on never run.
      RecordingActionsBinding actionsLayout = RecordingActionsBinding.bind(actionsLayoutView);

      id = R.id.descriptionLayout;
      View descriptionLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayoutView == null) {
        break missingId;
      }
      MoreTextBinding descriptionLayout = MoreTextBinding.bind(descriptionLayoutView);

      id = R.id.detailsLayout;
      View detailsLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayoutView == null) {
        break missingId;
      }
      // detailsLayout is the last nested section; every lookup after it is a direct view lookup.
      DetailsTableBinding detailsLayout = DetailsTableBinding.bind(detailsLayoutView);

      id = R.id.epgLayout;
      LinearLayout epgLayout = ViewBindings.findChildViewById(rootView, id);
      if (epgLayout == null) {
        break missingId;
      }

      id = R.id.epgTitle;
      TextView epgTitle = ViewBindings.findChildViewById(rootView, id);
      if (epgTitle == null) {
        break missingId;
      }

      id = R.id.epgDescription;
      TextView epgDescription = ViewBindings.findChildViewById(rootView, id);
      if (epgDescription == null) {
        break missingId;
      }

      id = R.id.epgStart;
      TextView epgStart = ViewBindings.findChildViewById(rootView, id);
      if (epgStart == null) {
        break missingId;
      }

      id = R.id.epgEnd;
      TextView epgEnd = ViewBindings.findChildViewById(rootView, id);
      if (epgEnd == null) {
        break missingId;
      }

      id = R.id.bookmarks;
      LinearLayout bookmarks = ViewBindings.findChildViewById(rootView, id);
      if (bookmarks == null) {
        break missingId;
      }

      // buttonBookmarksSeeAll is stored as seeAll and is typed only as TextView.
      id = R.id.buttonBookmarksSeeAll;
      TextView seeAll = ViewBindings.findChildViewById(rootView, id);
      if (seeAll == null) {
        break missingId;
      }

      id = R.id.bookmarksList;
      RecyclerView bookmarksList = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksList == null) {
        break missingId;
      }

      // loading is the final lookup, so passing this check is the only path to the constructor.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The unchecked cast requires the tree's top view to be a RelativeLayout; any other root
      // throws ClassCastException here, even after all lookups have succeeded.
      return new RecordingDetailsBinding((RelativeLayout) rootView, scroll, content, headerBackground, headerImage, title, subtitle, unavailable, rename, playableLayout, buttonPlay, resumeLayout, highlightsLayout, progressLayout, progress, timeLeft, actionsLayout, descriptionLayout, detailsLayout, epgLayout, epgTitle, epgDescription, epgStart, epgEnd, bookmarks, seeAll, bookmarksList, loading);
    }
    // Only reachable through a break, so id holds the lookup that failed; getResourceName yields
    // the package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name, so a missing view is reported
    // once, here, by its id, instead of surfacing later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
