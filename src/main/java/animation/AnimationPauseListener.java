/*
 * Callbacks through which an AnimatorBase reports pausing and resuming.
 */
package animation;

public interface AnimationPauseListener {

    void onPause(AnimatorBase animator);
    void onResume(AnimatorBase animator);

}
