/*
 * Tracks the header fade animation for the end screen. It raises the fragment's animating flag on
 * start and clears it on end, then refreshes the toolbar menu, whose items depend on the header's
 * alpha.
 */
package app.playerend;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class FadeAnimationListener extends AnimatorListenerAdapter {

    final PlayerEndFragment fragment;

    FadeAnimationListener(PlayerEndFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the flag lets updateHeaderHeight start new fades again.
        PlayerEndFragment.setAnimating(fragment, false);
        PlayerEndFragment.updateMenuStatic(fragment);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        PlayerEndFragment.setAnimating(fragment, true);
    }
}
