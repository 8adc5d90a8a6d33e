/*
 * Builds and starts property animations on views: alpha fades, with or without a visibility change
 * at the end, a combined move and resize between two rectangles, and a height change through
 * layout params. Every helper starts its animator before returning, and some hand it back so the
 * caller can listen to it or stop it.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import android.animation.AnimatorListenerAdapter;

public class AnimationUtils {

    /**
     * A plain fade with no interpolator or listener; like animateAlpha, it returns null when both
     * alphas are equal.
     */
    public static ObjectAnimator fadeAlpha(View view, float fromAlpha, final float toAlpha, final long duration) {
        return fadeAlphaWithListener(view, fromAlpha,  toAlpha,   duration, null);
    }


    public static ObjectAnimator fadeAlphaWithListener(View view, float fromAlpha, final float toAlpha, final long duration, final Animator.AnimatorListener listener) {
        return animateAlpha(view, fromAlpha, toAlpha, duration, null, listener);
    }

    /**
     * When fromAlpha equals toAlpha nothing is started and null comes back, so the listener never
     * fires and callers must handle the null.
     */
    public static ObjectAnimator animateAlpha(final View target, float fromAlpha, final float toAlpha, final long duration, Interpolator interpolator, Animator.AnimatorListener listener) {
        if (fromAlpha == toAlpha) {
            return null;
        }
        ObjectAnimator fader = ObjectAnimator.ofFloat(target, "alpha", fromAlpha, toAlpha);
        fader.setDuration(duration);
        if (listener != null) {
            fader.addListener(listener);
        }
        if (interpolator != null) {
            fader.setInterpolator(interpolator);
        }
        fader.start();
        return fader;
    }

    /**
     * Visibility changes only when toAlpha is 0: removeOnCompletion gives GONE and wins over
     * hideOnCompletion, which gives INVISIBLE. Fading in never makes a hidden view visible, so the
     * caller must do that first.
     */
    public static void fadeWithVisibility(View view, int duration, Interpolator interpolator, boolean removeOnCompletion, boolean hideOnCompletion, float fromAlpha, final float toAlpha) {
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        fadeAnimation.setInterpolator(interpolator);
        fadeAnimation.setDuration(duration);
        fadeAnimation.start();
        fadeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (removeOnCompletion) {
                    if (toAlpha == 0) {
                        view.setVisibility(View.GONE);
                    }
                } else if (hideOnCompletion) {
                    if (toAlpha == 0) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * translationX and translationY run from the left and top of fromBounds to those of toBounds.
     * A third animator serves only as a clock whose fraction updateRectAnimation uses to resize
     * the view. The set's setDuration applies to all three children, so they run in step.
     */
    public static Animator animateRectTransition(final View view, final Rect fromBounds, final Rect toBounds, final long duration, Animator.AnimatorListener listener) {

        // Animate translation
        ObjectAnimator trans =
                ObjectAnimator.ofFloat(view, "translationX", fromBounds.left, toBounds.left);
        ObjectAnimator trans2 =
                ObjectAnimator.ofFloat(view, "translationY", fromBounds.top, toBounds.top);
        // These int values are never read; only this animator's animated fraction is used.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (int) duration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateRectAnimation(heightAnimator, view, toBounds, fromBounds, animation);
            }
        });

        AnimatorSet transition = new AnimatorSet();
        transition.playTogether(
                trans,
                trans2,
                heightAnimator
        );

        transition.setDuration(duration);
        transition.addListener(listener);
        transition.start();
        return transition;
    }

    /**
     * Writes layoutParams.height on each frame from startHeight to endHeight, so the view must
     * already have layout params.
     */
    public static void animateHeight(final View view, final int duration, final Interpolator interPolator, final int startHeight, final int endHeight) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        ValueAnimator anim = ValueAnimator.ofInt(startHeight, endHeight);
        anim.setInterpolator(interPolator);

        anim.setDuration(duration);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so even a cancelled animation snaps to
                // endHeight and, when shrinking to 0, leaves the view GONE.
                if (endHeight==0) {
                    view.setVisibility(View.GONE);
                }
                layoutParams.height = endHeight;
                view.setLayoutParams(layoutParams);
            }
        });

        anim.addUpdateListener(valueAnimator -> setAnimatedHeight(layoutParams, view, valueAnimator));
        anim.start();
    }

    private static void setAnimatedHeight(ViewGroup.LayoutParams layoutParams, View view, ValueAnimator valueAnimator) {
        // The animator was built with ofInt, so the animated value is an Integer.
        int value = (int) valueAnimator.getAnimatedValue();
        layoutParams.height = value;
        view.setLayoutParams(layoutParams);
    }


    /**
     * Interpolates the view's width and height between the two bounds using the
     * animator's current fraction and forces a new layout pass.
     */
    private static void updateRectAnimation(ValueAnimator anim, View v, Rect to, Rect from, ValueAnimator valueAnimator) {

        // Example: going from height 100 to height 300, a fraction of 0.25 gives 300 * 0.25 + 100
        // * 0.75 = 150.
        float fraction = anim.getAnimatedFraction();

        ViewGroup.LayoutParams lp = v.getLayoutParams();

        lp.height = (int) ((to.height() * fraction) + (from.height() * (1 - fraction)));
        // getLayoutParams returns the same object as lp, so width and height both land on it, and
        // requestLayout then applies them together.
        v.getLayoutParams().width = (int) ((to.width() * fraction) + (from.width() * (1 - fraction)));
        v.requestLayout();
    }


}
