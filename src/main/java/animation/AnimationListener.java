/*
 * Callbacks through which an AnimatorBase reports start, end, repeat and cancel, plus start and
 * end variants that carry the reverse-direction flag.
 */
package animation;

public interface AnimationListener {

    void onEnd(AnimatorBase animator);
    void onRepeat(AnimatorBase animator);
    void onEndReversed(AnimatorBase animator, boolean isReverse);

    void onStart(AnimatorBase animator);
    void onCancel(AnimatorBase animator);
    void onStartReversed(AnimatorBase animator, boolean isReverse);

}
