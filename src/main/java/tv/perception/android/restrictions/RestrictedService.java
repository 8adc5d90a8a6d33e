package tv.perception.android.restrictions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import app.settings.UserSession;
import events.RestrictedEvent;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.model.vod.VodCategory;

/**
 * Keeps whether the profile password unlocked restricted content in this session, and tells the
 * screens (RestrictedEvent) when that changes. A screen showing a restricted item can cover its
 * view until it is unlocked.
 */
public final class RestrictedService {

    private static boolean unlocked;

    private RestrictedService() {
    }

    /** True once the profile password was entered in this session. */
    public static boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Unlocks restricted content when the password is the profile's or the account's (a protected
     * channel asks for the latter); the screens are told.
     */
    public static void unlock(String password) {
        String profilePassword = UserSession.getProfilePassword();
        if (!unlocked && !TextUtils.isEmpty(password) && (password.equals(profilePassword) || password.equals(UserSession.getAccountPassword()))) {
            unlocked = true;
            EventBus.getDefault().post(new RestrictedEvent(RestrictedService.class.getName()));
        }
    }

    /** Locks restricted content again (profile change, sign-out); the screens are told. */
    public static void lock() {
        if (unlocked) {
            unlocked = false;
            EventBus.getDefault().post(new RestrictedEvent(RestrictedService.class.getName()));
        }
    }

    /**
     * Covers the activity's view while restricted is true, and uncovers it otherwise.
     */
    public static void restrict(Activity activity, View view, boolean restricted) {
        if (activity == null || view == null) {
            return;
        }
        view.setForeground(restricted ? new ColorDrawable(Color.BLACK) : null);
    }

    /**
     * Before a screen shows the item: its view is covered while the item is restricted and not
     * unlocked, and uncovered otherwise. notify tells the other screens as well.
     */
    public static void ensureUnlocked(Activity activity, Object item, boolean notify) {
        boolean restricted = !unlocked && isRestricted(item);
        if (activity != null) {
            restrict(activity, activity.findViewById(android.R.id.content), restricted);
        }
        if (notify && !restricted) {
            EventBus.getDefault().post(new RestrictedEvent(RestrictedService.class.getName()));
        }
    }

    private static boolean isRestricted(Object item) {
        if (item instanceof Epg) {
            return ((Epg) item).isRestricted();
        } else if (item instanceof Content) {
            return ((Content) item).isRestricted();
        } else if (item instanceof Channel) {
            return ((Channel) item).isRestricted();
        } else if (item instanceof VodCategory) {
            return ((VodCategory) item).isRestricted();
        }
        return false;
    }
}
