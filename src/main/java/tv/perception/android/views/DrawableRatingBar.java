package tv.perception.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * The star rating of the end screen, drawn with the theme's star drawables.
 */
public class DrawableRatingBar extends AppCompatRatingBar {

    public DrawableRatingBar(Context context) {
        super(context);
    }

    public DrawableRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
