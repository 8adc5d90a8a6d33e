package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import androidx.fragment.app.Fragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import app.selectprofile.LoginFragment;
import app.selectprofile.SelectProfileFragment;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.AppSettings;
import home.HomeFragment;
import more.MoreFragment;
import tv.perception.android.WebViewActivity;
import tv.perception.android.views.OtpInputView;
import tv.perception.android.views.bottomNavigation.BottomNavigationView;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;
import types.BottomTab;

/** Jobs 5 to 8: signing in with a password, a phone code or SSO; skipping the login; logging out. */
public class LoginTest extends LoginTestSupport {

    /** As a fresh process: the configuration and its sign-in types load again from this test's server (statics outlive a test here). */
    @Before
    public void freshConfig() throws Exception {
        Field initialized = AppConfig.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** Job 5: only the password form shows; empty fields and wrong credentials are refused, the right ones open the profile picker. */
    @Test
    public void passwordLogin() {
        signInTypes("LOGIN");
        Harrow home = launch();
        View form = await(home, LoginFragment.class).requireView();
        showsForms(form, true, false, false);

        click(form, R.id.button_login);
        assertEquals(Integer.valueOf(-100), dialogType(home));
        assertNull(AccountUtils.sessionToken());
        dismissDialogs(home);

        type(form, R.id.usernameInput, "demo");
        type(form, R.id.passwordInput, "wrong");
        click(form, R.id.button_login);
        assertTrue(waitFor(() -> dialogType(home) != null));
        assertNull(AccountUtils.sessionToken());
        assertNull(shown(home, SelectProfileFragment.class));
        dismissDialogs(home);

        type(form, R.id.passwordInput, "demo1234");
        click(form, R.id.button_login);
        await(home, SelectProfileFragment.class);
        assertNotNull(AccountUtils.sessionToken());
        assertEquals("", ((EditText) form.findViewById(R.id.passwordInput)).getText().toString());
    }

    /** Job 6: only the phone form shows; an empty number is refused; the number gets a code, a wrong code is refused, the right one logs in. */
    @Test
    public void phoneLogin() {
        signInTypes("OTP");
        Harrow home = launch();
        View screen = await(home, LoginFragment.class).requireView(), form = screen.findViewById(R.id.layout_login_otp);
        showsForms(screen, false, false, true);
        assertFalse(form.findViewById(R.id.otpInput).isShown());

        click(form, R.id.button_login_phone_number);
        assertEquals(Integer.valueOf(75), dialogType(home));
        dismissDialogs(home);

        type(form, R.id.phoneNumberInput, "+38640111222");
        click(form, R.id.button_login_phone_number);
        assertTrue(waitFor(() -> form.findViewById(R.id.otpInput).isShown() && form.findViewById(R.id.button_resend_sms).isShown()));

        OtpInputView code = form.findViewById(R.id.otpInput);
        code.setText("000000");
        click(form, R.id.button_otp_register);
        assertTrue(waitFor(() -> dialogType(home) != null));
        assertNull(AccountUtils.sessionToken());
        dismissDialogs(home);

        code.setText("123456");
        click(form, R.id.button_otp_register);
        await(home, SelectProfileFragment.class);
        assertNotNull(AccountUtils.sessionToken());
    }

    /** Job 7: with password and SSO offered the SSO form shows first; its button opens the sign-in page in the web view; its redirect back logs the user in. */
    @Test
    public void ssoLogin() throws Exception {
        signInTypes("LOGIN", "SSO");
        Harrow home = launch();
        View screen = await(home, LoginFragment.class).requireView();
        showsForms(screen, false, true, false);
        click(screen, R.id.button_login_sso);
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView page = web.findViewById(R.id.webView);

        // No web engine runs here: fetch the page the web view loads and hand its redirect to the
        // activity's client, as the engine would.
        HttpURLConnection connection = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, redirect);

        assertTrue(web.isFinishing());
        await(home, SelectProfileFragment.class);
        assertNotNull(AccountUtils.sessionToken());
    }

    /** Job 8: a new user may skip the login and reach home. */
    @Test
    public void skipLogin() {
        Harrow home = launch();
        await(home, LoginFragment.class);
        MenuItem skip = home.getToolbar().getMenu().findItem(R.id.option_skip);
        assertTrue(skip.isVisible());
        home.onMenuItemClick(skip);
        later();
        await(home, HomeFragment.class);
        assertFalse(AppSettings.isNotSkipped());
        assertNull(AccountUtils.sessionToken());
        channelScreensOpen(home);
    }

    /** Whether the login screen shows the password, the SSO and the phone form. */
    private static void showsForms(View screen, boolean password, boolean sso, boolean phone) {
        assertEquals(password, screen.findViewById(R.id.layout_login_standard).isShown());
        assertEquals(sso, screen.findViewById(R.id.layout_login_sso).isShown());
        assertEquals(phone, screen.findViewById(R.id.layout_login_otp).isShown());
    }

    /** After a skip a minute passes on home, which stays responsive; then each tab of the bar and of More opens in turn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-port-xhdpi")
    public void afterASkipTimePassesAndEveryTabOpens() {
        Harrow home = launchAndSkip();
        await(home, HomeFragment.class);
        // home settles: it does not lay out again on every frame
        int[] layouts = {0};
        home.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        for (int i = 0; i < 6000; i++) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(layouts[0] + " layouts", layouts[0] < 600);
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        for (int i = 1; i <= bar.getNumberOfItems(); i++) {
            Fragment before = content(home);
            bar.getChildAt(i % bar.getNumberOfItems()).performClick();
            assertTrue(waitFor(() -> content(home) != before && content(home).isResumed()));
        }
        for (BottomTab tab : new ArrayList<>(home.bottomNavigation.getMoreMenuElements().keySet())) {
            // a tap on More while one of its screens shows is that screen's own (VOD scrolls to its top)
            tapTab(home, BottomTab.HOME);
            await(home, HomeFragment.class);
            Fragment before = content(home);
            tapTab(home, tab);
            assertTrue(tab.name(), waitFor(() -> content(home) != before && !(content(home) instanceof MoreFragment) && content(home).isResumed()));
        }
    }

    private static Fragment content(Harrow home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
