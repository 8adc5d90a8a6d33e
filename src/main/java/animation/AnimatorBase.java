/*
 * Holds the animation settings that subclasses share and a float ValueAnimator that runs from 0 to
 * 100. Two platform listener objects relay the animator's callbacks to this class's own
 * AnimationListener and AnimationPauseListener lists. They pass this AnimatorBase instead of the
 * platform Animator, and they do nothing while the matching list is null.
 */
package animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import androidx.core.util.Consumer;

import java.util.List;

public abstract class AnimatorBase {

    /**
     * Final, so it is created with the object and never replaced.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
    private boolean started = false;

    private static final TimeInterpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

    public abstract String getName();

    /**
     * Defaults for subclasses: linear timing from one shared static instance, 300 ms duration,
     * repeatCount -1 (ValueAnimator.INFINITE) and RESTART mode.
     */
    protected TimeInterpolator interpolator = DEFAULT_INTERPOLATOR;
    protected long duration = 300;
    protected int repeatCount = -1;
    protected int repeatMode = ValueAnimator.RESTART;
    protected boolean reversible = true;

    /**
     * Both lists start null, and the relays below treat null the same as having no listeners.
     */
    private List<AnimationListener> listeners = null;
    private List<AnimationPauseListener> pauseListeners = null;

    /**
     * Relays each platform callback to every AnimationListener in list order. The two-argument
     * start and end callbacks go to the Reversed methods together with their isReverse flag.
     */
    private final android.animation.Animator.AnimatorListener animatorListener = new android.animation.Animator.AnimatorListener() {

        private void forEachListener(Consumer<AnimationListener> consumer) {
            if (listeners == null) return;
            for (AnimationListener listener : listeners) {
                consumer.accept(listener);
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
            forEachListener((l) -> l.onStart(AnimatorBase.this));

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            forEachListener((l) -> l.onEnd(AnimatorBase.this));

        }

        @Override
        public void onAnimationCancel(Animator animator) {
            forEachListener((l) -> l.onCancel(AnimatorBase.this));

        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            forEachListener((l) -> l.onRepeat(AnimatorBase.this));

        }

        @Override
        public void onAnimationStart(Animator animator, boolean isReverse) {
            forEachListener((l) -> l.onStartReversed(AnimatorBase.this, isReverse));
        }

        @Override
        public void onAnimationEnd(Animator animator, boolean isReverse) {
            forEachListener((l) -> l.onEndReversed(AnimatorBase.this, isReverse));
        }


    };

    /**
     * Same relay for pause and resume, going to the AnimationPauseListener list.
     */
    private final android.animation.Animator.AnimatorPauseListener pauseAnimatorListener = new android.animation.Animator.AnimatorPauseListener() {

        private void forEachPauseListener(Consumer<AnimationPauseListener> consumer) {
            if (pauseListeners == null) return;
            for (AnimationPauseListener listener : pauseListeners) {
                consumer.accept(listener);
            }
        }

        @Override
        public void onAnimationPause(Animator animator) {
            forEachPauseListener((l) -> l.onPause(AnimatorBase.this));
        }

        @Override
        public void onAnimationResume(Animator animator) {
            forEachPauseListener((l) -> l.onResume(AnimatorBase.this));
        }

    };

}
