// STAND-IN, NOT THE REAL LIBRARY: Google App Indexing (a Google service) is served by no registry here.
// A plain replacement of the members AppIndexer calls: an action is the channel's guide link.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public final String type, title;
    public final Uri webUrl, appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }
}
