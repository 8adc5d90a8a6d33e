/*
 * setVisibility is overridden so callers keep using the normal View call. The fade runs on the
 * view's ViewPropertyAnimator. The real visibility changes at the start of a show and only at the
 * end of a hide.
 */
package tv.perception.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's error panel; while animated it fades in and out when shown or hidden.
 */
public class ErrorLayout extends FrameLayout {

    private static final long FADE_DURATION = 200;

    private boolean animated = true;

    public ErrorLayout(Context context) {
        super(context);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public void setVisibility(int visibility) {
        int old = getVisibility();
        // This branch covers the unanimated, unchanged and detached cases: any running fade is
        // cancelled, which also drops its pending hide, and alpha is reset. A show during a hide
        // fade lands here, because visibility still reads VISIBLE, and the view stays opaque.
        if (!animated || visibility == old || !isAttachedToWindow()) {
            animate().cancel();
            setAlpha(1f);
            super.setVisibility(visibility);
            return;
        }
        animate().cancel();
        if (visibility == View.VISIBLE) {
            setAlpha(0f);
            super.setVisibility(visibility);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
        } else {
            animate().alpha(0f).setDuration(FADE_DURATION)
                    .withEndAction(() -> {
                        // Alpha goes back to 1 once the view is hidden, so a later unanimated show
                        // is not invisible.
                        ErrorLayout.super.setVisibility(visibility);
                        setAlpha(1f);
                    }).start();
        }
    }
}
