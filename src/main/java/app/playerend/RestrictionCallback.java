/*
 * Dialog callback for the restricted-content prompt. Confirming plays the remembered content
 * through EndScreenListener with the original view. Cancelling and the alternate choice both do
 * nothing.
 */
package app.playerend;

import android.view.View;

import dialogs.MessageDialog;

import tv.perception.android.model.Content;

class RestrictionCallback implements MessageDialog.DialogCallback {

    final EndScreenListener endScreenListener;
    final Content content;
    final View view;

    RestrictionCallback(EndScreenListener endScreenListener, Content content, View view) {
        this.endScreenListener = endScreenListener;
        this.content = content;
        this.view = view;
    }

    @Override
    public void onConfirm() {
        EndScreenListener.handleContentClick(endScreenListener, content, view);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onAlternate() {

    }
}
