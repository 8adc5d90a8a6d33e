/*
 * Uploads buffered reporting events from a JobScheduler job that needs any network connection.
 * scheduleJob registers a single job under the fixed id 1024, carrying its delay in the extras and
 * skipping it when one with the same delay is already pending. onStartJob sends the stored events
 * on an IO thread and finishes the job from the main thread once the stream completes or fails. If
 * the system stops the job early, onStopJob cancels the upload and schedules it again with the
 * same delay.
 */
package tv.perception.android.reporting;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.PersistableBundle;

import java.util.List;

import reactive.RequestBuilder;
import io.reactivex.observers.DisposableObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import events.EventSender;

import tv.perception.android.App;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.reporting.persistence.EventStore;

import app.util.Logger;

import io.reactivex.schedulers.Schedulers;

public class EventJobService extends JobService {

    /**
     * Kept so onStopJob can dispose the in-flight upload started by onStartJob.
     */
    private DisposableObserver<ApiResponse> uploadObserver;

    /**
     * Delay in milliseconds before the job may run; it is also stored in the extras so a stop can
     * reuse it.
     */
    public static void scheduleJob(long periodic) {
        JobScheduler jobScheduler = getJobScheduler();
        if (jobScheduler == null) {
            Logger.log("[EVENT][JOB] schedule job: nothing to schedule, scheduler is null!");
            return;
        }

        // A pending job counts as a duplicate only if both the id and the stored delay match. A
        // different delay falls through and schedules again under id 1024, which replaces the
        // pending job.
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        for (JobInfo job : pendingJobs) {
            if (job.getId() == 1024
                    && job.getExtras().getLong("extra_periodic") == periodic) {
                Logger.log("[EVENT][JOB] schedule job: skipping, already scheduled");
                return;
            }
        }

        Logger.log("[EVENT][JOB] schedule job with interval=" + periodic);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putLong("extra_periodic", periodic);

        // A minimum latency makes this a one-shot delayed job, not a system-repeated periodic job.
        JobInfo.Builder builder = new JobInfo.Builder(
                1024,
                new ComponentName(App.getAppContext(), EventJobService.class))
                .setMinimumLatency(periodic)
                .setExtras(bundle)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Cancels every job this app has registered with the scheduler, not only the event upload job.
     */
    public static void cancelAllJobs() {
        JobScheduler jobScheduler = getJobScheduler();
        if (jobScheduler != null) {
            Logger.log("[EVENT][JOB] cancel all jobs");
            jobScheduler.cancelAll();
        } else {
            Logger.log("[EVENT][JOB] cancel job: nothing to cancel, scheduler is null");
        }
    }

    private static JobScheduler getJobScheduler() {
        return (JobScheduler) App.getAppContext().getSystemService(JOB_SCHEDULER_SERVICE);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.log("[EVENT][JOB] onStartJob");
        EventSender reporter = new EventSender();
        // Events are read from a new event store in buffer mode; onNext is empty, so individual
        // responses are ignored and only completion or error ends the job.
        uploadObserver = reporter.sendEvents(new EventStore(), RequestBuilder.Mode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ApiResponse>() {
                    @Override
                    public void onComplete() {
                        Logger.log("[EVENT][JOB] onStartJob: done");
                        // Passing false tells the scheduler not to retry; success and error both
                        // end the job this way.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.log("[EVENT][JOB] onStartJob: error occurred: " + error.getMessage());
                        jobFinished(params, false);
                    }
                });
        // True marks the work as still running in the background until jobFinished is called from
        // the observer.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.log("[EVENT][JOB] onStopJob");
        // Disposing stops the pending upload so no jobFinished call follows for a job the system
        // has already stopped.
        if (uploadObserver != null) {
            uploadObserver.dispose();
        }
        PersistableBundle extras = jobParameters.getExtras();
        long periodic = extras.getLong("extra_periodic");
        // A missing interval reads as 0 and is not rescheduled. Returning true asks the system
        // to retry the stopped job.
        if (periodic > 0) {
            scheduleJob(periodic);
        }
        return true;
    }
}
