/*
 * Runs the repositories and view models that wrap ApiClient against the backend, one scenario per
 * test: login and profiles, the EPG and its cache, devices, recording schedules and a VOD
 * purchase. Most tests log in first with RulesTest.login, and the session is cleared after each
 * test. View model results reach an Answer, whose await waits until loading ends and then resets
 * it, so one Answer can serve several calls in turn.
 */
package testing.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.devices.DeviceRepository;
import app.devices.DevicesViewModel;
import app.repository.VodRepository;
import app.selectprofile.ProfileRepository;
import app.settings.AccountUtils;
import app.settings.CacheManager;
import asynctask.Result2;
import io.reactivex.observers.TestObserver;
import login.LoginLoader;
import login.LoginRepository;
import login.LoginViewModel;
import pvr.portal.PvrPortalDataSource;
import reactive.RequestBuilder;
import stubs.Backend;
import tv.perception.android.model.Epg;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.model.devices.ApiDevice;
import tv.perception.android.model.devices.AuthenticationType;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.DeviceListResponse;
import tv.perception.android.net.EpgResponse;
import tv.perception.android.net.ProfileAddResponse;
import tv.perception.android.net.ProfilesResponse;
import tv.perception.android.net.PvrSchedulesResponse;

/** The repositories and view models over ApiClient, against the backend stand-in. */
public class RepositoriesTest extends RulesTest {

    @Test
    public void loginIsCheckedAndAnAddedProfileIsListed() {
        Answer answer = new Answer();
        // A wrong one-time code is reported through the callback, which await waits for.
        new LoginViewModel(new LoginRepository()).loginOtp("000000", answer);
        assertEquals(Backend.WRONG_CREDENTIALS, answer.await().getErrorType());
        // The loader runs synchronously and refuses the wrong password with the same error type.
        assertEquals(Backend.WRONG_CREDENTIALS, new LoginLoader(RuntimeEnvironment.getApplication(), "demo", "nope").loadInBackground().getErrorType());
        // Neither refusal leaves a session behind.
        assertFalse(AccountUtils.isLoggedIn());
        login(1);
        assertTrue(AccountUtils.isLoggedIn());

        ProfileRepository profiles = new ProfileRepository();
        // With the wrong password, the repository returns a Result2.Error that still wraps the
        // response carrying the error type.
        Result2<?> refused = profiles.addProfile2("Grandpa", "nope");
        assertEquals(Backend.WRONG_CREDENTIALS, ((ProfileAddResponse) ((Result2.Error<?>) refused).getValue()).getErrorType());
        long guid = ((ProfileAddResponse) ((Result2.Success<?>) profiles.addProfile2("Grandpa", "demo1234")).getValue()).getProfileGuid();
        ProfilesResponse listed = (ProfilesResponse) ((Result2.Success<?>) profiles.listProfiles2()).getValue();
        assertTrue(listed.getProfiles().stream().anyMatch(p -> p.getGuid() == guid && "Grandpa".equals(p.getName())));
    }

    @Test
    public void epgOfTwoChannelsCoversTheWindowAndFillsTheCache() {
        // A window of four hours, starting now.
        long from = System.currentTimeMillis(), to = from + 4 * 3600_000L;
        EpgResponse response = ApiClient.getEpg(new EpgPosition(Arrays.asList(1, 2), from, to), 0);
        for (int channelId : new int[]{1, 2}) {
            assertFalse(response.getForChannel(channelId).isEmpty());
            for (Epg epg : response.getForChannel(channelId)) {
                // Every entry must overlap the window and have a positive length; an entry that
                // ends exactly at from would fail.
                assertTrue(epg.getEnd() > from && epg.getStart() < to && epg.getStart() < epg.getEnd());
            }
            // One hour into the window, the cache filled by the request above has an entry for
            // this channel.
            Epg now = CacheManager.getEpg(channelId, from + 3600_000L);
            assertNotNull(now);
            assertEquals(channelId, now.getChannelId());
        }
    }

    /** A lifecycle at RESUMED, as DevicesFragment's is while the user manages devices. */
    private static class Screen implements LifecycleOwner {
        /**
         * The registry belongs to this owner, so its state is the lifecycle behind the scope the
         * view model is given.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    @Test
    public void deviceIsAuthorisedByIssuedCodeOnlyThenRenamedAndRemoved() {
        login(1);
        Screen screen = new Screen();
        screen.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        // The listener passed to the constructor receives the results of calls that take no
        // callback, such as rename and loadDevices; answer serves the others.
        Answer listener = new Answer(), answer = new Answer();
        DevicesViewModel devices = new DevicesViewModel(listener, new DeviceRepository(), LifecycleOwnerKt.getLifecycleScope(screen));

        // A code the backend never issued is refused.
        devices.authorizeDevice("000000", answer);
        assertEquals(Backend.WRONG_DEVICE_CODE, answer.await().getErrorType());
        // The backend issues a code for a named device, and that code authorises it.
        devices.authorizeDevice(backend.issueDeviceCode("Bedroom TV", "SMART_TV"), answer);
        assertEquals(0, answer.await().getErrorType());
        devices.reloadDevices(answer);
        // get fails the test if no listed device has the new name.
        ApiDevice added = ((DeviceListResponse) answer.await()).getDevices().stream()
                .filter(d -> "Bedroom TV".equals(d.getName())).findFirst().get();

        devices.renameDevice(added.getId(), "Attic TV");
        assertEquals(0, listener.await().getErrorType());
        devices.reloadDevices(answer);
        assertTrue(((DeviceListResponse) answer.await()).getDevices().stream().anyMatch(d -> "Attic TV".equals(d.getName())));

        devices.deauthorizeDevice(added.getId(), added.getAuthenticationType(), answer);
        assertEquals(0, answer.await().getErrorType());
        devices.loadDevices();
        // After the removal, the backend lists one device.
        assertEquals(1, ((DeviceListResponse) listener.await()).getDevices().size());
    }

    @Test
    public void scheduleAheadIsListedAndOneInThePastRefused() {
        login(1);
        PvrSchedule schedule = new PvrSchedule();
        schedule.setName("Football Tonight");
        schedule.setChannelId(3);
        // Starts an hour ahead and lasts 5,400,000 ms, which is 90 minutes.
        long start = System.currentTimeMillis() + 3600_000L;
        schedule.setStartTime(start, false);
        schedule.setEndTime(start + 5400_000L, true);
        assertTrue(schedule.canBeSaved());
        int id = ApiClient.addSchedule(schedule).getScheduleId();

        PvrSchedulesResponse listed = (PvrSchedulesResponse) ((Result2.Success<?>) new PvrPortalDataSource().fetchSchedules()).getValue();
        // The listed schedule keeps the channel and the exact start time.
        assertTrue(listed.getSchedules().stream().anyMatch(s -> s.getId() == id && s.getChannelId() == 3 && s.getStartTime() == start));

        PvrSchedule past = schedule.getClone();
        // Moving the start 3 h earlier puts it 2 h before now (1 h ahead minus 3 h). The model
        // then refuses to save it, and the backend answers WRONG_ARGUMENT.
        past.setStartTime(start - 3 * 3600_000L, true);
        assertFalse(past.canBeSaved());
        assertEquals(Backend.WRONG_ARGUMENT, ApiClient.addSchedule(past).getErrorType());
    }

    @Test
    public void purchaseIsAnsweredUnpaid() {
        login(1);
        VodContent film = ApiClient.getVodContent(Collections.singletonList(201)).getContents().get(0);
        VodRepository repository = new VodRepository();
        // Sends the first pricing option with the password; test() subscribes and records what the
        // stream emits.
        TestObserver<VodRepository.VodData> unpaid = repository.purchase(film, film.getPricingOptions().get(0), "demo1234", true, RequestBuilder.Mode.BUFFER).test();
        // Blocks until the stream errors or completes, so the asserts see its end.
        unpaid.awaitTerminalEvent();
        // The stream fails with an ApiException that carries the unpaid code, instead of emitting
        // a value.
        assertEquals(Backend.UNPAID, ((ApiException) unpaid.errors().get(0)).getErrorCode());

        // A static flag on the backend, after which the same purchase succeeds.
        Backend.billingPaid = true;
        TestObserver<VodRepository.VodData> paid = repository.purchase(film, film.getPricingOptions().get(0), "demo1234", true, RequestBuilder.Mode.BUFFER).test();
        paid.awaitTerminalEvent();
        paid.assertNoErrors();
        // The first emitted value holds the film that was bought.
        assertEquals(201, paid.values().get(0).getContent().getId());
    }
}
