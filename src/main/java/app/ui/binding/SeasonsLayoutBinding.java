/*
 * Wraps the seasons_layout view tree: a title, a horizontally scrolling row of season chips and a
 * RecyclerView of episodes, each found once by id. bind searches below the given root in the order
 * the fields are declared and throws on the first id it cannot find, naming it by resource name;
 * on success it casts the root to LinearLayout. There is no inflate method here, so callers bind a
 * view they have inflated or found themselves.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.HorizontalScrollViewEvent;

/**
 * Holds the views of the seasons_layout layout, looked up once. bind throws if a view is missing.
 */
public final class SeasonsLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionTitle;

  /**
   * The generic lookup casts to this type without a check, so a view of another class under the
   * seasonsScroll id fails with a ClassCastException at the assignment in bind.
   */
  @NonNull
  public final HorizontalScrollViewEvent seasonsScroll;

  @NonNull
  public final ChipGroup seasonChips;

  @NonNull
  public final RecyclerView episodesList;

  private SeasonsLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionTitle, @NonNull HorizontalScrollViewEvent seasonsScroll, @NonNull ChipGroup seasonChips, @NonNull RecyclerView episodesList) {
    this.rootView = rootView;
    this.sectionTitle = sectionTitle;
    this.seasonsScroll = seasonsScroll;
    this.seasonChips = seasonChips;
    this.episodesList = episodesList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeasonsLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Four lookups in a row; the first null among sectionTitle, seasonsScroll, seasonChips and
    // episodesList breaks out, so the later ones are never tried.
    missingId: {
      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.seasonsScroll;
      HorizontalScrollViewEvent seasonsScroll = ViewBindings.findChildViewById(rootView, id);
      if (seasonsScroll == null) {
        break missingId;
      }

      id = R.id.seasonChips;
      ChipGroup seasonChips = ViewBindings.findChildViewById(rootView, id);
      if (seasonChips == null) {
        break missingId;
      }

      id = R.id.episodesList;
      RecyclerView episodesList = ViewBindings.findChildViewById(rootView, id);
      if (episodesList == null) {
        break missingId;
      }

      // All four views exist at this point; the cast requires the seasons_layout root to be a
      // LinearLayout.
      return new SeasonsLayoutBinding((LinearLayout) rootView, sectionTitle, seasonsScroll, seasonChips, episodesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
