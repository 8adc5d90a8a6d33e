/*
 * Wraps the inflated search_fragment view tree in one object whose fields are its six named
 * children, two of them as nested bindings. inflate builds the tree and hands it to bind. bind
 * looks each id up below the root in a fixed order and stops at the first miss, so every looked-up
 * view is non-null once an instance exists. The root is cast to FrameLayout, so a layout whose
 * root is another type fails with a ClassCastException, not with the missing-view error.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the search_fragment layout, looked up once. bind throws if a view is missing.
 */
public final class SearchFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout recentSearchContainer;

  @NonNull
  public final RecyclerView recyclerSuggestions;

  @NonNull
  public final RecyclerView sectionsRecyclerView;

  /**
   * Not the scrollTopLayout view itself but a ScrollTopLayoutBinding built over it; its root and
   * its scrollTop button are reached through this field.
   */
  @NonNull
  public final ScrollTopLayoutBinding scrollTopLayout;

  @NonNull
  public final ProgressBar loadingView;

  /**
   * Likewise a binding over the view with id progressLayout, built by ProgressLayoutBinding.bind.
   */
  @NonNull
  public final ProgressLayoutBinding progressLayout;

  private SearchFragmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout recentSearchContainer, @NonNull RecyclerView recyclerSuggestions, @NonNull RecyclerView sectionsRecyclerView, @NonNull ScrollTopLayoutBinding scrollTopLayout, @NonNull ProgressBar loadingView, @NonNull ProgressLayoutBinding progressLayout) {
    this.rootView = rootView;
    this.recentSearchContainer = recentSearchContainer;
    this.recyclerSuggestions = recyclerSuggestions;
    this.sectionsRecyclerView = sectionsRecyclerView;
    this.scrollTopLayout = scrollTopLayout;
    this.loadingView = loadingView;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is false, so the inflater can still build the root's
    // layout params from the parent's type; attaching is then done by hand, only when asked,
    // before binding.
    View root = inflater.inflate(R.layout.search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Every successful lookup falls through to the return, so the code after this block runs only
    // after a break. With recyclerSuggestions and loadingView both absent, the search stops at
    // recyclerSuggestions and only that id reaches the message.
    missingId: {
      id = R.id.recentSearchContainer;
      LinearLayout recentSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchContainer == null) {
        break missingId;
      }

      id = R.id.recyclerSuggestions;
      RecyclerView recyclerSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSuggestions == null) {
        break missingId;
      }

      id = R.id.sectionsRecyclerView;
      RecyclerView sectionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sectionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.scrollTopLayout;
      View scrollTopLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (scrollTopLayoutView == null) {
        break missingId;
      }
      // Reached only when that view exists; ScrollTopLayoutBinding.bind then throws its own
      // missing-view error if the scrollTop button inside it is absent.
      ScrollTopLayoutBinding scrollTopLayout = ScrollTopLayoutBinding.bind(scrollTopLayoutView);

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (progressLayoutView == null) {
        break missingId;
      }
      ProgressLayoutBinding progressLayout = ProgressLayoutBinding.bind(progressLayoutView);

      return new SearchFragmentBinding((FrameLayout) rootView, recentSearchContainer, recyclerSuggestions, sectionsRecyclerView, scrollTopLayout, loadingView, progressLayout);
    }
    // getResourceName gives the package-qualified name, so the message ends like ":id/loadingView"
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
