package testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.selectprofile.LoginFragment;
import tv.perception.clients.mobile.android.Harrow;

/** Job 1: the app starts from its launcher, loads the channels and asks a new user to log in. */
public class StartTest extends AppTest {
    @Test
    public void freshStartShowsLogin() {
        Harrow home = launch();
        assertTrue(waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment)));
        assertNotNull(home.findViewById(tv.perception.android.elshasha.R.id.bottom_navigation));
    }
}
