package tv.perception.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.settings.AppSettings;
import stubs.Backend;
import tv.perception.android.elshasha.R;

/**
 * The start (not a unit test: no Test suffix, so a plain mvn test skips it). Starts the backend
 * stand-in on 127.0.0.1, points the app's server setting at it, starts the manifest's LAUNCHER
 * activity as Android would and saves what it shows as PNG files under target/screenshots/: the start,
 * the login screen after the channel load, then after logging in the profile choice and home.
 * Run: mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Backend backend = new Backend();
        AppSettings.setCustomUrl(backend.start(0));
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            assertFalse("no launcher activity in the manifest", found.isEmpty());
            String cls = found.get(0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            main.setClassName(ctx, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, main).setup();
            Activity a = controller.get();
            save(a, "1-start");
            run(50);
            save(a, "2-after-load");
            // logging in with the stand-in's subscriber, then the first profile of the choice
            ((TextView) a.findViewById(R.id.usernameInput)).setText("demo");
            ((TextView) a.findViewById(R.id.passwordInput)).setText("demo1234");
            a.findViewById(R.id.button_login).performClick();
            run(50);
            save(a, "3-profiles");
            ((ViewGroup) a.findViewById(R.id.layoutProfileList)).getChildAt(1).performClick();
            run(50);
            save(a, "4-home");
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper while the stand-in answers, steps times 50 ms. */
    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void save(Activity a, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        assertTrue(w > 0 && h > 0);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("[LaunchApp] " + out.getAbsolutePath());
    }
}
