package testing;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.settings.AppSettings;
import stubs.Backend;
import tv.perception.clients.mobile.android.Harrow;

/**
 * Base of the job tests: the backend stand-in on 127.0.0.1 with the app's server setting pointed at
 * it, and the app started from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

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
        ActivityController<Harrow> controller = Robolectric.buildActivity(Harrow.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts an activity from an intent, as the app's own screens do. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper while background calls to the stand-in finish (up to 5 s). */
    protected static void idle() {
        waitFor(() -> false, 300);
    }

    /** Runs the main looper until the condition holds, at most 5 s; returns whether it held. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
