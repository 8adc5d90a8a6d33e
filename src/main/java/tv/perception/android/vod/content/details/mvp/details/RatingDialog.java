/*
 * show() puts the starting rating in the arguments bundle and the listener in a plain field.
 * onCreateDialog then builds a single RatingBar inside a LinearLayout in code and passes that
 * layout to the builder from createDialogBuilder(). The positive button reads the bar when it is
 * clicked, so onRated gets the stars the user left, not the starting value. Cancel passes no
 * handler.
 */
package tv.perception.android.vod.content.details.mvp.details;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;

/**
 * Asks for a rating of one to five stars; OK hands it to the listener. A dialog recreated by the
 * system has lost its listener and only closes.
 */
public class RatingDialog extends BaseDialogFragment {

    private static final String TAG = "rating_dialog";
    private static final String ARG_RATING = "rating";

    public interface Listener {
        void onRated(float rating);
    }

    private Listener listener;

    public static void show(FragmentManager fm, int rating, Listener listener) {
        RatingDialog dialog = new RatingDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_RATING, rating);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        RatingBar ratingBar = new RatingBar(requireContext());
        ratingBar.setNumStars(5);
        // A step of 1 keeps the rating whole, so onRated gets a value such as 3.0 and never 3.5.
        // The int argument sets the stars shown at the start, and 0 fills none.
        ratingBar.setStepSize(1f);
        ratingBar.setRating(requireArguments().getInt(ARG_RATING));
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        prepareContentView(layout);
        return createDialogBuilder()
                .setTitle(R.string.Rate)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onRated(ratingBar.getRating());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
