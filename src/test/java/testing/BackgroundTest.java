package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.settings.AppSettings;
import tv.perception.android.elshasha.R;
import tv.perception.android.net.push.PushService;
import tv.perception.android.reporting.EventJobService;
import tv.perception.android.reporting.persistence.EventStore;
import tv.perception.clients.mobile.android.Harrow;

/** Jobs 40 and 41: the push socket the start opens, and the analytics upload it schedules. */
public class BackgroundTest extends AppTest {

    private Harrow started() {
        ShellTest.freshStart();
        Harrow home = launch();
        assertTrue(ShellTest.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null));
        return home;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Job 40: the start opens the push socket; a message arrives; when the server drops it the app connects again. */
    @Test
    public void pushSocketReceivesAndReconnects() throws Exception {
        started();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        ServiceController<PushService> push = Robolectric.buildService(PushService.class, service).create();
        assertTrue(waitFor(() -> backend.getPushConnectionCount() == 1));
        assertEquals(1, backend.push("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"pushed\"}"));
        assertTrue(waitFor(() -> logged("parsed received message: pushed")));
        backend.dropPush();
        assertTrue(waitFor(() -> backend.getPushConnectionCount() == 0));
        // after a failure the next try waits a second
        assertTrue(ShellTest.until(() -> backend.getPushConnectionCount() == 1));
        push.destroy();
    }

    /** Job 41: tracked events are kept, the start schedules the upload job, and the job sends them. */
    @Test
    public void eventsBufferedAndSent() {
        started();
        int stored = new EventStore().getEvents().size();
        assertTrue(stored > 0);
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1024));
        EventJobService job = Robolectric.buildService(EventJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        assertTrue(ShellTest.until(() -> shadowOf(job).getIsJobFinished()));
        assertTrue(new EventStore().getEvents().isEmpty());
        assertTrue(backend.getState().get("events").size() >= stored);
    }

    /** An upload that fails keeps the events for the next job. */
    @Test
    public void failedUploadKeepsEvents() {
        new EventStore().add("test_event", null);
        AppSettings.setCustomUrl("http://127.0.0.1:1");
        EventJobService job = Robolectric.buildService(EventJobService.class).create().get();
        job.onStartJob(null);
        assertTrue(ShellTest.until(() -> shadowOf(job).getIsJobFinished()));
        assertEquals(1, new EventStore().getEvents().size());
        assertFalse(backend.getState().has("events"));
    }
}
