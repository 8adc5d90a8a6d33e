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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testing.AppTest;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.OtpInputView;

/**
 * The start (not a unit test: no Test suffix, so a plain mvn test skips it). Starts the backend
 * stand-in on 127.0.0.1, points the app's server setting at it (AppTest), starts the manifest's LAUNCHER
 * activity as Android would and saves what it shows as PNG files under target/screenshots/: the start,
 * the login screen after the channel load, then after logging in with the phone form it shows the
 * profile choice and home. App time passes between the steps as in the job tests.
 * Run: mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class LaunchApp extends AppTest {
    @Test
    public void startFromTheLauncher() throws Exception {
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
        // the login screen shows the stand-in's default form, the phone number
        assertTrue(waitFor(() -> shown(a, R.id.phoneNumberInput) != null));
        save(a, "2-after-load");
        // logging in with the stand-in's subscriber's phone and the code it accepts, then the first profile of the choice
        type(a, R.id.phoneNumberInput, "+38640111222");
        tap(shown(a, R.id.button_login_phone_number));
        assertTrue(waitFor(() -> shown(a, R.id.otpInput) != null));
        ((OtpInputView) shown(a, R.id.otpInput)).setText("123456");
        tap(shown(a, R.id.button_otp_register));
        assertTrue(waitFor(() -> shown(a, R.id.layoutProfileList) != null && ((ViewGroup) shown(a, R.id.layoutProfileList)).getChildCount() > 1));
        save(a, "3-profiles");
        tap(((ViewGroup) shown(a, R.id.layoutProfileList)).getChildAt(1));
        // home with its rows
        assertTrue(waitFor(() -> shown(a, R.id.textSectionTitle) != null));
        save(a, "4-home");
    }

    /** The first view with the id that the screen shows, or null. */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static View shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    /** Types into a field the screen shows, as a user does. */
    private static void type(Activity a, int id, String text) {
        ((TextView) shown(a, id)).setText(text);
    }

    /** Taps a control the screen shows and lets app time pass. */
    private static void tap(View control) {
        assertTrue(control.isShown() && control.performClick());
        idle();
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
