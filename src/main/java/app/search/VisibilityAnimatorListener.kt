/*
 * Makes the view visible when an animation starts and sets it to GONE when the animation ends, but
 * only when endValue is 0.
 */
package app.search

import android.animation.Animator
import android.view.View
import android.animation.AnimatorListenerAdapter

class VisibilityAnimatorListener(private val view: View, private val endValue: Int) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // The view is hidden once an animation towards 0 ends
        if (endValue == 0) {
            view.visibility = View.GONE
        }
    }

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
}
