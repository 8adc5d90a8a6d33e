/*
 * Wraps an inflated content_language hierarchy whose root is a SwipeRefreshLayout and exposes that
 * root plus twenty-two of its descendants as final typed fields, so callers reach views without
 * repeating id lookups. inflate builds the hierarchy and hands it to bind, and bind can also be
 * called directly on a root that is already inflated. bind resolves each id in a fixed order,
 * stops at the first one not found, and throws a NullPointerException that names it. An instance
 * therefore exists only when every field resolved, and no field changes after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the content_language layout, looked up once. bind throws if a view is missing.
 */
public final class ContentLanguageBinding {
  /**
   * Holds the same object as swipeRefreshLayout. It stays private and is handed out only through
   * getRoot.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Not looked up by id: bind fills it by casting the root itself, so it always equals getRoot().
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final LinearLayout maxWidthContainer;

  @NonNull
  public final LinearLayout titleLanguageSection;

  /**
   * Each group and its two radio buttons are separate lookups against the whole root. bind does
   * not check that a button actually sits inside the group it is listed with, only that each id
   * resolves somewhere under the root.
   */
  @NonNull
  public final RadioGroup localChannelsTitleGroup;

  @NonNull
  public final RadioButton localTranslatedRadio;

  @NonNull
  public final RadioButton localOriginalRadio;

  @NonNull
  public final RadioGroup foreignChannelsTitleGroup;

  @NonNull
  public final RadioButton foreignTranslatedRadio;

  @NonNull
  public final RadioButton foreignOriginalRadio;

  @NonNull
  public final RadioGroup vodTitleGroup;

  @NonNull
  public final RadioButton vodTranslatedRadio;

  @NonNull
  public final RadioButton vodOriginalRadio;

  @NonNull
  public final LinearLayout audioSection;

  @NonNull
  public final TextView primaryAudioText;

  @NonNull
  public final TextView secondaryAudioText;

  @NonNull
  public final LinearLayout subtitlesSection;

  @NonNull
  public final LinearLayout subtitlesToggleRow;

  @NonNull
  public final SwitchMaterial subtitlesSwitch;

  @NonNull
  public final LinearLayout subtitleOptions;

  @NonNull
  public final TextView primarySubtitleText;

  @NonNull
  public final TextView secondarySubtitleText;

  @NonNull
  public final SwitchMaterial hearingImpairedSwitch;

  @NonNull
  public final SwitchMaterial visuallyImpairedSwitch;

  private ContentLanguageBinding(@NonNull SwipeRefreshLayout rootView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull LinearLayout maxWidthContainer, @NonNull LinearLayout titleLanguageSection, @NonNull RadioGroup localChannelsTitleGroup, @NonNull RadioButton localTranslatedRadio, @NonNull RadioButton localOriginalRadio, @NonNull RadioGroup foreignChannelsTitleGroup, @NonNull RadioButton foreignTranslatedRadio, @NonNull RadioButton foreignOriginalRadio, @NonNull RadioGroup vodTitleGroup, @NonNull RadioButton vodTranslatedRadio, @NonNull RadioButton vodOriginalRadio, @NonNull LinearLayout audioSection, @NonNull TextView primaryAudioText, @NonNull TextView secondaryAudioText, @NonNull LinearLayout subtitlesSection, @NonNull LinearLayout subtitlesToggleRow, @NonNull SwitchMaterial subtitlesSwitch, @NonNull LinearLayout subtitleOptions, @NonNull TextView primarySubtitleText, @NonNull TextView secondarySubtitleText, @NonNull SwitchMaterial hearingImpairedSwitch, @NonNull SwitchMaterial visuallyImpairedSwitch) {
    this.rootView = rootView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.maxWidthContainer = maxWidthContainer;
    this.titleLanguageSection = titleLanguageSection;
    this.localChannelsTitleGroup = localChannelsTitleGroup;
    this.localTranslatedRadio = localTranslatedRadio;
    this.localOriginalRadio = localOriginalRadio;
    this.foreignChannelsTitleGroup = foreignChannelsTitleGroup;
    this.foreignTranslatedRadio = foreignTranslatedRadio;
    this.foreignOriginalRadio = foreignOriginalRadio;
    this.vodTitleGroup = vodTitleGroup;
    this.vodTranslatedRadio = vodTranslatedRadio;
    this.vodOriginalRadio = vodOriginalRadio;
    this.audioSection = audioSection;
    this.primaryAudioText = primaryAudioText;
    this.secondaryAudioText = secondaryAudioText;
    this.subtitlesSection = subtitlesSection;
    this.subtitlesToggleRow = subtitlesToggleRow;
    this.subtitlesSwitch = subtitlesSwitch;
    this.subtitleOptions = subtitleOptions;
    this.primarySubtitleText = primarySubtitleText;
    this.secondarySubtitleText = secondarySubtitleText;
    this.hearingImpairedSwitch = hearingImpairedSwitch;
    this.visuallyImpairedSwitch = visuallyImpairedSwitch;
  }

  /**
   * Returns the view given to bind, or created by inflate, typed as the layout's root class.
   */
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step; the result is the same as calling bind on the
   * view that inflater.inflate returns.
   */
  @NonNull
  public static ContentLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent is used only to build layout params for the root
    // and nothing is attached yet.
    View root = inflater.inflate(R.layout.content_language, parent, false);
    // Attaching happens only on request, through an explicit addView. When attachToParent is
    // false, the caller decides where the returned root goes.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding over an existing hierarchy. Every required id is searched under rootView, and
   * the first id that cannot be found ends the search with an exception rather than a partly
   * filled binding.
   */
  @NonNull
  public static ContentLanguageBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Any break leaves this block and falls through to the throw below it. The only normal exit is
    // the return at its end, so no path gives back a binding with a missing view.
    missingId: {
      // The root is cast before any lookup is made. A root that is not a SwipeRefreshLayout
      // therefore fails here with a ClassCastException, not with the missing-id error.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.maxWidthContainer;
      // findChildViewById is generic, and the assignment to a typed local adds a checked cast. A
      // view that exists under this id but has another class throws ClassCastException here
      // instead of returning null.
      LinearLayout maxWidthContainer = ViewBindings.findChildViewById(rootView, id);
      if (maxWidthContainer == null) {
        break missingId;
      }

      id = R.id.titleLanguageSection;
      LinearLayout titleLanguageSection = ViewBindings.findChildViewById(rootView, id);
      if (titleLanguageSection == null) {
        break missingId;
      }

      id = R.id.localChannelsTitleGroup;
      RadioGroup localChannelsTitleGroup = ViewBindings.findChildViewById(rootView, id);
      if (localChannelsTitleGroup == null) {
        break missingId;
      }

      id = R.id.localTranslatedRadio;
      RadioButton localTranslatedRadio = ViewBindings.findChildViewById(rootView, id);
      if (localTranslatedRadio == null) {
        break missingId;
      }

      id = R.id.localOriginalRadio;
      RadioButton localOriginalRadio = ViewBindings.findChildViewById(rootView, id);
      if (localOriginalRadio == null) {
        break missingId;
      }

      id = R.id.foreignChannelsTitleGroup;
      RadioGroup foreignChannelsTitleGroup = ViewBindings.findChildViewById(rootView, id);
      if (foreignChannelsTitleGroup == null) {
        break missingId;
      }

      id = R.id.foreignTranslatedRadio;
      RadioButton foreignTranslatedRadio = ViewBindings.findChildViewById(rootView, id);
      if (foreignTranslatedRadio == null) {
        break missingId;
      }

      id = R.id.foreignOriginalRadio;
      RadioButton foreignOriginalRadio = ViewBindings.findChildViewById(rootView, id);
      if (foreignOriginalRadio == null) {
        break missingId;
      }

      id = R.id.vodTitleGroup;
      RadioGroup vodTitleGroup = ViewBindings.findChildViewById(rootView, id);
      if (vodTitleGroup == null) {
        break missingId;
      }

      id = R.id.vodTranslatedRadio;
      RadioButton vodTranslatedRadio = ViewBindings.findChildViewById(rootView, id);
      if (vodTranslatedRadio == null) {
        break missingId;
      }

      id = R.id.vodOriginalRadio;
      RadioButton vodOriginalRadio = ViewBindings.findChildViewById(rootView, id);
      if (vodOriginalRadio == null) {
        break missingId;
      }

      // The order of these blocks decides which id is reported. If both audioSection and
      // subtitlesSwitch were absent, only audioSection would appear in the message, because it is
      // checked first.
      id = R.id.audioSection;
      LinearLayout audioSection = ViewBindings.findChildViewById(rootView, id);
      if (audioSection == null) {
        break missingId;
      }

      id = R.id.primaryAudioText;
      TextView primaryAudioText = ViewBindings.findChildViewById(rootView, id);
      if (primaryAudioText == null) {
        break missingId;
      }

      id = R.id.secondaryAudioText;
      TextView secondaryAudioText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryAudioText == null) {
        break missingId;
      }

      id = R.id.subtitlesSection;
      LinearLayout subtitlesSection = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesSection == null) {
        break missingId;
      }

      id = R.id.subtitlesToggleRow;
      LinearLayout subtitlesToggleRow = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesToggleRow == null) {
        break missingId;
      }

      id = R.id.subtitlesSwitch;
      SwitchMaterial subtitlesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesSwitch == null) {
        break missingId;
      }

      id = R.id.subtitleOptions;
      LinearLayout subtitleOptions = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOptions == null) {
        break missingId;
      }

      id = R.id.primarySubtitleText;
      TextView primarySubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (primarySubtitleText == null) {
        break missingId;
      }

      id = R.id.secondarySubtitleText;
      TextView secondarySubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (secondarySubtitleText == null) {
        break missingId;
      }

      id = R.id.hearingImpairedSwitch;
      SwitchMaterial hearingImpairedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hearingImpairedSwitch == null) {
        break missingId;
      }

      id = R.id.visuallyImpairedSwitch;
      SwitchMaterial visuallyImpairedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (visuallyImpairedSwitch == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as the public
      // swipeRefreshLayout field, so both refer to the same view.
      return new ContentLanguageBinding((SwipeRefreshLayout) rootView, swipeRefreshLayout, maxWidthContainer, titleLanguageSection, localChannelsTitleGroup, localTranslatedRadio, localOriginalRadio, foreignChannelsTitleGroup, foreignTranslatedRadio, foreignOriginalRadio, vodTitleGroup, vodTranslatedRadio, vodOriginalRadio, audioSection, primaryAudioText, secondaryAudioText, subtitlesSection, subtitlesToggleRow, subtitlesSwitch, subtitleOptions, primarySubtitleText, secondarySubtitleText, hearingImpairedSwitch, visuallyImpairedSwitch);
    }
    // id still holds the last id assigned before the break. For example, if subtitlesSwitch is
    // missing, getResourceName turns R.id.subtitlesSwitch into its full package:id/subtitlesSwitch
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only one missing id is reported per call. Fixing that one may expose the next missing id on
    // the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
