package app.cast;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManager;

import app.util.Logger;
import app.util.PlayServicesChecker;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;

/**
 * The app's side of the Cast framework: whether a receiver is connected, what it plays, and the
 * cast button of the menus. Without Google Play services casting stays off and every answer is
 * "not connected".
 */
public final class CastSession {

    /** What the receiver was last asked to play. */
    public enum CastMediaKind {
        VIDEO,
        AUDIO
    }

    private static CastContext castContext;
    private static CastMediaKind mediaKind = CastMediaKind.VIDEO;
    private static Activity activity;
    private static boolean remotePlaying;

    private CastSession() {
    }

    /** Sets up the Cast framework once, from App.onCreate, if Play services are there. */
    public static void initialize() {
        Context context = App.getAppContext();
        if (!PlayServicesChecker.isPlayServicesAvailable(context)) {
            Logger.log("[CAST] Play services not available, casting off");
            castContext = null;
            return;
        }
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (RuntimeException e) {
            Logger.log("[CAST] Cast framework not available: " + e);
            castContext = null;
        }
    }

    public static CastContext getCastContext() {
        return castContext;
    }

    /** The routes of cast receivers, or null while casting is off. */
    public static MediaRouteSelector getRouteSelector() {
        return castContext != null ? castContext.getMergedSelector() : null;
    }

    /** The connected or connecting Cast session, or null. */
    public static com.google.android.gms.cast.framework.CastSession getCurrentSession() {
        if (castContext == null) {
            return null;
        }
        SessionManager manager = castContext.getSessionManager();
        return manager != null ? manager.getCurrentCastSession() : null;
    }

    public static boolean isConnected() {
        com.google.android.gms.cast.framework.CastSession session = getCurrentSession();
        return session != null && session.isConnected();
    }

    public static boolean isConnecting() {
        return castContext != null && castContext.getCastState() == CastState.CONNECTING;
    }

    /** The receiver plays something of ours. */
    public static boolean isRemotePlaying() {
        return isConnected() && remotePlaying;
    }

    static void setRemotePlaying(boolean playing, CastMediaKind kind) {
        remotePlaying = playing;
        if (kind != null) {
            mediaKind = kind;
        }
    }

    public static CastMediaKind getMediaKind() {
        return mediaKind;
    }

    public static String getDeviceName() {
        com.google.android.gms.cast.framework.CastSession session = getCurrentSession();
        if (session != null && session.getCastDevice() != null) {
            return session.getCastDevice().getFriendlyName();
        }
        return "";
    }

    /** The screen in front, which sees the cast state; null when it goes away. */
    public static void setActivity(Activity current) {
        activity = current;
    }

    /** Asks the receiver again for its state, after a screen came back. */
    public static void refreshState() {
        if (isConnected()) {
            CastControls.requestStatus();
        } else {
            remotePlaying = false;
        }
    }

    /** After a login the receiver must play for the new account: what it plays is stopped. */
    public static void onLogin() {
        if (isConnected()) {
            CastControls.stop();
        }
        remotePlaying = false;
    }

    /** Puts the cast button into a menu that has the media route item, while casting is on. */
    public static void setupMenu(Menu menu) {
        if (menu == null || menu.findItem(R.id.media_route_menu_item) == null) {
            return;
        }
        if (castContext == null) {
            menu.findItem(R.id.media_route_menu_item).setVisible(false);
            return;
        }
        Context context = activity != null ? activity : App.getAppContext();
        CastButtonFactory.setUpMediaRouteButton(context.getApplicationContext(), menu, R.id.media_route_menu_item);
    }
}
