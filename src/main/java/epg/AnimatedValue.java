package epg;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * An simple animated value. The value is calculated by means of a decelerated
 * interpolator. When started, the value is set to 1; each step then sets it
 * to the target value scaled by the interpolation of the elapsed time, until
 * the target value is reached.
 */
public class AnimatedValue {
    /**
     * The start time of the animation.
     */
    private long startTime;
    
    /**
     * The animation time in milliseconds. The value is the system short
     * animation time.
     */
    private int duration;
    
    /**
     * A flag indicating whether the animation has finished. Initially, the
     * animation is considered to be "finished".
     */
    private boolean finished = true;
    
    /**
     * The target value for the animation.
     */
    private float targetValue;
    
    /**
     * The current value for the animation.
     */
    private float currentValue;
    
    /**
     * The interpolator for determining the value over time. Initially, a
     * decelerate interpolator is used (so the value is calculated smoothly).
     */
    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Creates a new animated value using the system short animation time.
     * 
     * @param context A valid context.
     */
    public AnimatedValue(Context context) {
        // The duration comes from the platform's short animation time, in milliseconds.
        duration = context.getResources().getInteger(
            android.R.integer.config_shortAnimTime);
    }

    /**
     * Does a single animation step.
     * 
     * @return Whether the animation has not yet completed.
     */
    public boolean step() {
        // Check we are not finished yet
        if (finished) {
            // A finished or stopped animation leaves the value unchanged.
            return false;
        }
        
        // Check if we have completed
        long time = SystemClock.elapsedRealtime() - startTime;
        // Once the duration has passed, the value snaps to the exact target and the animation
        // finishes.
        if (time >= duration) {
            finished = true;
            currentValue = targetValue;
            return false;
        }
        
        // We are not finished yet
        currentValue = targetValue
            * interpolator.getInterpolation(1f * time / duration);
        return true;
    }

    /**
     * Stops the animation (finishes it).
     */
    public void stop() {
        // The value stays where the last step left it.
        finished = true;
    }

    /**
     * Returns the current value for the animation. Only valid when the
     * animation is in progress.
     * 
     * @return The current value for the animation.
     */
    public float getValue() {
        return currentValue;
    }

    /**
     * Starts the animation with a given target value.
     * 
     * @param value The target value for the animation, reached when the
     *            animation time has passed.
     */
    public void start(float value) {
        startTime = SystemClock.elapsedRealtime();
        targetValue = value;
        finished = false;
        // Until the first step the value is 1, not 0.
        currentValue = 1;
    }
}
