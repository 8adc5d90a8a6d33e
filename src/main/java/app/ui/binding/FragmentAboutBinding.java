/*
 * Gives typed access to the about screen's root FrameLayout and six child views found by id.
 * inflate builds the view tree and passes its root to bind. bind resolves each id in a fixed order
 * and either returns a holder with every field filled or throws naming the first id it could not
 * find. The constructor is private and only bind calls it, so a holder never carries a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the fragment_about layout, looked up once. bind throws if a view is missing.
 */
public final class FragmentAboutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView copyrightButton;

  @NonNull
  public final LinearLayout websiteContainer;

  @NonNull
  public final TextView websiteButton;

  @NonNull
  public final LinearLayout licenceContainer;

  @NonNull
  public final TextView licenceButton;

  private FragmentAboutBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout content, @NonNull TextView copyrightButton, @NonNull LinearLayout websiteContainer, @NonNull TextView websiteButton, @NonNull LinearLayout licenceContainer, @NonNull TextView licenceButton) {
    this.rootView = rootView;
    this.content = content;
    this.copyrightButton = copyrightButton;
    this.websiteContainer = websiteContainer;
    this.websiteButton = websiteButton;
    this.licenceContainer = licenceContainer;
    this.licenceButton = licenceButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when attaching: passing parent still gives the root layout
    // params from it, while attach true would make inflate return the parent instead of this
    // layout's root, which bind needs.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      // Whenever attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // A failed lookup breaks out of this block to the throw below, and reaching the return means
    // all six views were found. Lookups stop at the first miss, so only one id is reported even if
    // several views are absent.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.buttonCopyright;
      TextView copyrightButton = ViewBindings.findChildViewById(rootView, id);
      if (copyrightButton == null) {
        break missingId;
      }

      id = R.id.buttonWebsite;
      LinearLayout websiteContainer = ViewBindings.findChildViewById(rootView, id);
      if (websiteContainer == null) {
        break missingId;
      }

      id = R.id.websiteButton;
      TextView websiteButton = ViewBindings.findChildViewById(rootView, id);
      if (websiteButton == null) {
        break missingId;
      }

      id = R.id.buttonLegal;
      LinearLayout licenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (licenceContainer == null) {
        break missingId;
      }

      id = R.id.licenceButton;
      TextView licenceButton = ViewBindings.findChildViewById(rootView, id);
      if (licenceButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new FragmentAboutBinding((FrameLayout) rootView, content, copyrightButton, websiteContainer, websiteButton, licenceContainer, licenceButton);
    }
    // getResourceName turns the int into the package:type/entry form, so a missing buttonCopyright
    // is reported by its readable resource name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
