package testing.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import app.selectprofile.ProfileRepository;
import app.settings.AccountUtils;
import asynctask.Result2;
import asynctask.ResultCallback;
import login.LoginLoader;
import testing.AppTest;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import app.ui.favorites.ChannelType;

/** The rule tests' common steps: log in as the app does, and wait for a view model's answer. */
abstract class RulesTest extends AppTest {

    /** The session lives in static fields: later tests start without this one's. */
    @After
    public void logOut() {
        AccountUtils.clearSession();
    }

    /** Logs in with the stand-in's account as LoginFragment does, picks profile guid, loads the TV channels. */
    static void login(long guid) {
        assertEquals(0, new LoginLoader(RuntimeEnvironment.getApplication(), "demo", "demo1234").loadInBackground().getErrorType());
        assertTrue(new ProfileRepository().getProfile2(guid) instanceof Result2.Success);
        assertEquals(0, ApiClient.getAllChannels(ChannelType.TV, 0).getErrorType());
    }

    /** What a view model reports to its ResultCallback: the last answer, once loading has ended. */
    static class Answer implements ResultCallback<ApiResponse> {
        private ApiResponse value;
        private boolean loading;

        @Override
        public void onLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public void onSuccess(Result2.Success<? extends ApiResponse> result) {
            value = result.getValue();
        }

        @Override
        public void onError(Result2.Error<? extends ApiResponse> result) {
            value = result.getValue();
        }

        /** Waits for the answer and returns it, ready for the next call. */
        @SuppressWarnings("unchecked")
        <T extends ApiResponse> T await() {
            assertTrue(waitFor(() -> value != null && !loading));
            ApiResponse answer = value;
            value = null;
            return (T) answer;
        }
    }
}
