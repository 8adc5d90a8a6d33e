/*
 * Recording callback that, when a recording action completes with any result code, asks the owning
 * PromotionsHelper to rebuild the buttons for the same promotion and view group.
 */
package tv.perception.android.promotions;

import android.view.ViewGroup;

import recordings.RecordingActions;

import tv.perception.android.model.Promotion;

class RepopulateCallback extends RecordingActions.RecordingCallback {

    final Promotion promotion;
    final ViewGroup group;
    final PromotionsHelper helper;

    RepopulateCallback(PromotionsHelper helper, Promotion promotion, ViewGroup group) {
        this.helper = helper;
        this.promotion = promotion;
        this.group = group;
    }

    @Override
    public void onComplete(int code) {
        helper.populateButtons(promotion, group);
    }
}
