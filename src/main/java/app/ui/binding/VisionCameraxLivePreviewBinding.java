/*
 * Binds a camera live-preview layout rooted in a ConstraintLayout and exposes its GraphicOverlay.
 * inflate builds the tree from R.layout.vision_camerax_live_preview and passes the root to bind.
 * bind finds the overlay by id or throws a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.vision.GraphicOverlay;

public final class VisionCameraxLivePreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  private VisionCameraxLivePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull GraphicOverlay graphicOverlay) {
    this.rootView = rootView;
    this.graphicOverlay = graphicOverlay;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisionCameraxLivePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. When attachToParent is true, the root is added to parent
    // by hand before bind runs.
    View root = inflater.inflate(R.layout.vision_camerax_live_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisionCameraxLivePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.graphicOverlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, R.id.graphicOverlay);
      if (graphicOverlay == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, and any other type fails this cast with
      // ClassCastException.
      return new VisionCameraxLivePreviewBinding((ConstraintLayout) rootView, graphicOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
