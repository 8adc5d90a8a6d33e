/*
 * Gives typed, final references to thirteen child views of a profile settings screen plus its
 * FrameLayout root. inflate builds the tree from R.layout.profile_settings and hands it to bind.
 * bind looks up each child by id in a fixed order, stops at the first missing one, and only after
 * all are found calls the private constructor, so an instance never holds a null view. Callers can
 * also bind an already inflated tree, but either way the root must be a FrameLayout or the cast in
 * bind fails.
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

import com.google.android.material.switchmaterial.SwitchMaterial;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the profile_settings layout, looked up once. bind throws if a view is missing.
 */
public final class ProfileSettingsBinding {
  /**
   * The exact view passed to bind, cast to FrameLayout; getRoot returns it so the caller can
   * attach or display the whole tree.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout maxWidthContainer;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final TextView editName;

  /**
   * The row and its SwitchMaterial below are found under separate ids, so a layout that lacks
   * either one makes bind throw.
   */
  @NonNull
  public final LinearLayout accessProfile;

  @NonNull
  public final SwitchMaterial accessProfileSwitch;

  @NonNull
  public final LinearLayout watchProtectedContent;

  @NonNull
  public final SwitchMaterial watchProtectedContentSwitch;

  @NonNull
  public final LinearLayout showSpoilers;

  @NonNull
  public final SwitchMaterial showSpoilersSwitch;

  @NonNull
  public final TextView copySettings;

  @NonNull
  public final TextView resetSettings;

  @NonNull
  public final TextView changePassword;

  @NonNull
  public final TextView deleteProfile;

  /**
   * Private, so an instance can only come from bind, and bind calls this only after every lookup
   * returned a non-null view.
   */
  private ProfileSettingsBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout maxWidthContainer, @NonNull TextView profileName, @NonNull TextView editName, @NonNull LinearLayout accessProfile, @NonNull SwitchMaterial accessProfileSwitch, @NonNull LinearLayout watchProtectedContent, @NonNull SwitchMaterial watchProtectedContentSwitch, @NonNull LinearLayout showSpoilers, @NonNull SwitchMaterial showSpoilersSwitch, @NonNull TextView copySettings, @NonNull TextView resetSettings, @NonNull TextView changePassword, @NonNull TextView deleteProfile) {
    this.rootView = rootView;
    this.maxWidthContainer = maxWidthContainer;
    this.profileName = profileName;
    this.editName = editName;
    this.accessProfile = accessProfile;
    this.accessProfileSwitch = accessProfileSwitch;
    this.watchProtectedContent = watchProtectedContent;
    this.watchProtectedContentSwitch = watchProtectedContentSwitch;
    this.showSpoilers = showSpoilers;
    this.showSpoilersSwitch = showSpoilersSwitch;
    this.copySettings = copySettings;
    this.resetSettings = resetSettings;
    this.changePassword = changePassword;
    this.deleteProfile = deleteProfile;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it; when
   * false, parent may be null.
   */
  @NonNull
  public static ProfileSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent. A
    // non-null parent still supplies the LayoutParams type for that root, even though it is not
    // attached yet.
    View root = inflater.inflate(R.layout.profile_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the layout root itself, never parent, so the cast to FrameLayout in bind
    // applies to the profile_settings root.
    return bind(root);
  }

  @NonNull
  public static ProfileSettingsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Control leaves this labeled block either through the return, with all views found, or
    // through a break at the first null. The code after the block therefore runs only on failure.
    // For example, if editName is absent, id still holds R.id.editName when the break happens, and
    // the exception names that resource.
    missingId: {
      id = R.id.maxWidthContainer;
      LinearLayout maxWidthContainer = ViewBindings.findChildViewById(rootView, id);
      if (maxWidthContainer == null) {
        break missingId;
      }

      id = R.id.profileName;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.editName;
      TextView editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.accessProfile;
      LinearLayout accessProfile = ViewBindings.findChildViewById(rootView, id);
      if (accessProfile == null) {
        break missingId;
      }

      id = R.id.accessProfileSwitch;
      SwitchMaterial accessProfileSwitch = ViewBindings.findChildViewById(rootView, id);
      if (accessProfileSwitch == null) {
        break missingId;
      }

      id = R.id.watchProtectedContent;
      LinearLayout watchProtectedContent = ViewBindings.findChildViewById(rootView, id);
      if (watchProtectedContent == null) {
        break missingId;
      }

      id = R.id.watchProtectedContentSwitch;
      SwitchMaterial watchProtectedContentSwitch = ViewBindings.findChildViewById(rootView, id);
      if (watchProtectedContentSwitch == null) {
        break missingId;
      }

      id = R.id.showSpoilers;
      LinearLayout showSpoilers = ViewBindings.findChildViewById(rootView, id);
      if (showSpoilers == null) {
        break missingId;
      }

      id = R.id.showSpoilersSwitch;
      SwitchMaterial showSpoilersSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showSpoilersSwitch == null) {
        break missingId;
      }

      id = R.id.copySettings;
      TextView copySettings = ViewBindings.findChildViewById(rootView, id);
      if (copySettings == null) {
        break missingId;
      }

      id = R.id.resetSettings;
      TextView resetSettings = ViewBindings.findChildViewById(rootView, id);
      if (resetSettings == null) {
        break missingId;
      }

      id = R.id.changePassword;
      TextView changePassword = ViewBindings.findChildViewById(rootView, id);
      if (changePassword == null) {
        break missingId;
      }

      id = R.id.deleteProfile;
      TextView deleteProfile = ViewBindings.findChildViewById(rootView, id);
      if (deleteProfile == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ProfileSettingsBinding((FrameLayout) rootView, maxWidthContainer, profileName, editName, accessProfile, accessProfileSwitch, watchProtectedContent, watchProtectedContentSwitch, showSpoilers, showSpoilersSwitch, copySettings, resetSettings, changePassword, deleteProfile);
    }
    // getResourceName turns the numeric id into its full resource name, so the message points at a
    // layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
