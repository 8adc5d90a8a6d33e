/*
 * Gives typed access to an already inflated row of program action buttons, so callers reach five
 * buttons and two nested bindings without repeating view lookups. The static bind method is the
 * only way to build one. It resolves each child by resource ID under the given root, builds nested
 * bindings for the highlights and resume containers, and passes everything to the private
 * constructor. A missing child stops binding with a NullPointerException naming that ID, so a
 * layout lacking any of the seven views never yields a partial binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

public final class ProgramButtonsBinding {
    private final LinearLayout rootView;

    public final MaterialButton buttonCatchUp;

    public final MaterialButton buttonPlay;

    public final MaterialButton buttonRecord;

    public final MaterialButton buttonRemind;

    public final MaterialButton buttonWatch;

    public final HighlightsBinding highlights;

    public final ResumeBinding resume;

    private ProgramButtonsBinding(LinearLayout rootView,
            MaterialButton buttonCatchUp, MaterialButton buttonPlay,
            MaterialButton buttonRecord, MaterialButton buttonRemind,
            MaterialButton buttonWatch, HighlightsBinding highlights,
            ResumeBinding resume) {
        this.rootView = rootView;
        this.buttonCatchUp = buttonCatchUp;
        this.buttonPlay = buttonPlay;
        this.buttonRecord = buttonRecord;
        this.buttonRemind = buttonRemind;
        this.buttonWatch = buttonWatch;
        this.highlights = highlights;
        this.resume = resume;
    }

    /**
     * Works on a view tree inflated anywhere, as long as the given view is a LinearLayout holding
     * every required ID among its descendants.
     */
    public static ProgramButtonsBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // Breaking out of this labeled block skips the return, so control reaches the throw below
        // with id still set to the failed lookup; with button_play and button_watch both absent,
        // the message names button_play because it is checked first.
        missingId: {
            id = R.id.button_catch_up;
            MaterialButton buttonCatchUp = ViewBindings.findChildViewById(rootView, R.id.button_catch_up);
            if (buttonCatchUp == null) {
                break missingId;
            }

            id = R.id.button_play;
            MaterialButton buttonPlay = ViewBindings.findChildViewById(rootView, R.id.button_play);
            if (buttonPlay == null) {
                break missingId;
            }

            id = R.id.button_record;
            MaterialButton buttonRecord = ViewBindings.findChildViewById(rootView, R.id.button_record);
            if (buttonRecord == null) {
                break missingId;
            }

            id = R.id.button_remind;
            MaterialButton buttonRemind = ViewBindings.findChildViewById(rootView, R.id.button_remind);
            if (buttonRemind == null) {
                break missingId;
            }

            id = R.id.button_watch;
            MaterialButton buttonWatch = ViewBindings.findChildViewById(rootView, R.id.button_watch);
            if (buttonWatch == null) {
                break missingId;
            }

            id = R.id.layout_highlights;
            View layoutHighlights = ViewBindings.findChildViewById(rootView, R.id.layout_highlights);
            if (layoutHighlights == null) {
                break missingId;
            }
            // The nested binding is built only after its container is found, so a missing
            // layout_highlights is reported here and not from inside HighlightsBinding.
            HighlightsBinding binding_highlights = HighlightsBinding.bind(layoutHighlights);

            id = R.id.layout_resume;
            View layoutResume = ViewBindings.findChildViewById(rootView, R.id.layout_resume);
            if (layoutResume == null) {
                break missingId;
            }
            ResumeBinding binding_resume = ResumeBinding.bind(layoutResume);

            // The root is cast only here, after all lookups succeed, so a root that is not a
            // LinearLayout fails with ClassCastException instead of the missing-view error.
            return new ProgramButtonsBinding((LinearLayout) rootView, buttonCatchUp, buttonPlay,
                buttonRecord, buttonRemind, buttonWatch, binding_highlights, binding_resume);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
