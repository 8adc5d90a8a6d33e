/*
 * Handles the "record now" button from a reminder notification by turning the carried programme
 * into a recording request. The receiver takes the programme from the intent's payload and starts
 * a background task. The task either books a scheduled recording or starts an immediate one,
 * depending on how close the programme's start is. It then reports the server's answer as a toast
 * on completion.
 */
package tv.perception.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.mycontent.MyContentEpgPayload;

import asynctask.AsyncTask;

import analytics.AnalyticsTracker;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

import app.util.ToastManager;

public class NotificationActionButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Without the payload there is no programme to record, so the broadcast is dropped; any
        // action other than the record one is also ignored below.
        if (intent.getExtras() == null || intent.getExtras().getSerializable("my_content_tag") == null) {
            return;
        }
        Epg epg = ((MyContentEpgPayload) intent.getExtras().getSerializable("my_content_tag")).getEpg();

        if ("button_action_record_now".equals(action)) {
            recordNow(epg);
        }
    }

    private void recordNow(Epg epg) {
        new RecordNowTask().execute(epg);
    }

    private static class RecordNowTask extends AsyncTask<Epg, ApiResponse> {
        /**
         * Set in the background step and read in onPostExecute, so the toast can tell an immediate
         * recording from a booked schedule.
         */
        private boolean nowRecording;

        @Override
        public ApiResponse doInBackground(Epg... params) {
            Epg epg = params[0];
            String name;
            // A missing or empty programme name falls back to the generic recording title string.
            if (epg.getName() != null && !epg.getName().isEmpty()) {
                name = epg.getName();
            } else {
                name = App.getAppContext().getString(R.string.RecordingTitle);
            }
            // A programme counts as future only if it starts more than five minutes plus ten
            // seconds from now. Example: start 20:00, now 19:50, threshold 19:54:50 is after now,
            // so a schedule is booked; at 19:56 the else branch runs instead.
            if (epg.getStart() - (5 * 60 * 1000) - 10000L > Calendar.getInstance().getTimeInMillis()) {

                PvrSchedule schedule = new PvrSchedule();
                schedule.setName(name);
                schedule.setChannelId(epg.getChannelId());
                schedule.setStartTime(epg.getStart(), false);
                schedule.setEndTime(epg.getEnd(), false);

                return ApiClient.addSchedule(schedule);
            } else {

                if (epg.getEnd() > Calendar.getInstance().getTimeInMillis()) {

                    nowRecording = true;
                    // Records until five minutes past the programme end. Example: end 21:00, now
                    // 19:56 gives 69 minutes, which is 4,140,000 ms.
                    long recordTime = (epg.getEnd() + (5 * 60 * 1000)) - Calendar.getInstance().getTimeInMillis();
                    return ApiClient.startRecordNow(epg.getChannelId(), recordTime, name, false);
                }
            }
            // Reached only when the programme has already ended; the null result is shown as the
            // end-time-passed message.
            return null;
        }

        @Override
        public void onPostExecute(ApiResponse apiResponse) {
            // Error type 0 means success and also reports the new recording to analytics.
            if (apiResponse != null && apiResponse.getErrorType() == 0) {
                if (nowRecording) {
                    ToastManager.getInstance().show(R.string.NowRecStartedMessage, 1);
                } else {
                    ToastManager.getInstance().show(R.string.ScheduleAdded, 1);
                }
                AnalyticsTracker.onRecordingAdded();
            } else if (apiResponse == null) {
                ToastManager.getInstance().show(R.string.ScheduleEndTimePassedMessage, 1);
            } else if (apiResponse.getErrorType() == 29 && "startTime".equals(apiResponse.getError().getArgumentReference())) {
                ToastManager.getInstance().show(R.string.ScheduleStartPast, 1);
            } else {
                if (apiResponse.getError().getMessage() != null) {
                    ToastManager.getInstance().showText(apiResponse.getError().getMessage(), 1);
                } else {
                    ToastManager.getInstance().show(R.string.Unknown, 1);
                }
            }
        }
    }
}
