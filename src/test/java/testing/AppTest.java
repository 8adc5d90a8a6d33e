package testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.HomeActivity;
import app.settings.AppSettings;
import more.MoreFragment;
import stubs.Backend;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.MenuElement;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;
import types.BottomTab;
import tv.perception.clients.mobile.android.Harrow;

/**
 * Base of the job tests: the backend stand-in on 127.0.0.1 with the app's server setting pointed at
 * it, and the app started from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    /** The launched home's lifecycle, for a test that leaves it for another screen and comes back. */
    protected ActivityController<Harrow> launched;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        AppSettings.setCustomUrl(backend.start(0));
    }

    @After
    public void stopBackend() {
        Backend.billingPaid = false;
        backend.stop();
    }

    /** Starts the launcher activity as Android does and lets its start-up work finish. */
    protected Harrow launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Harrow.class.getName());
        launched = Robolectric.buildActivity(Harrow.class, intent).setup();
        idle();
        return launched.get();
    }

    /** Starts an activity from an intent, as the app's own screens do. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup().get();
        idle();
        return activity;
    }

    /** Taps a tab of the bottom bar as a user does; a tab the bar has no room for is picked from More's list. */
    @SuppressWarnings("unchecked")
    protected static void tapTab(HomeActivity home, BottomTab tab) {
        try {
            Field bar = BottomNavigationController.class.getDeclaredField("mainMenuElements");
            bar.setAccessible(true);
            MenuElement element = ((Map<BottomTab, MenuElement>) bar.get(home.bottomNavigation)).get(tab);
            if (element != null) {
                assertTrue(home.bottomNavigation.getBottomNavigationView().getChildAt(element.getPosition()).performClick());
            } else {
                int index = new ArrayList<>(home.bottomNavigation.getMoreMenuElements().keySet()).indexOf(tab);
                assertTrue(tab + " in More", index >= 0);
                tapTab(home, BottomTab.MORE);
                assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoreFragment
                        && home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null));
                ListView list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
                list.performItemClick(list.getChildAt(index), index, index);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Lets app time pass while background calls to the stand-in finish (300 ms). */
    protected static void idle() {
        waitFor(() -> false, 300);
    }

    /** Lets app time pass until the condition holds, at most 5 s; returns whether it held. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    /** The main looper's clock moves on in 10 ms steps as the wall clock does, as time passes on a device: at least millis of each. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long passed = 0;
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            passed += 10;
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end || passed < millis);
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
