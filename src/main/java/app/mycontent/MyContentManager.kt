/*
 * Keeps the in-memory list of My Content items and the reminder alarm that goes with it. Public
 * calls such as toggleMyContent and setDismissed start a request on a new MyContentViewModel with
 * the shared MyContentApi. Only on success do the callbacks change the local list, post a sticky
 * ContentEvent and usually show a toast. The contents list and the start-sorted reminders list are
 * shared state guarded by lock. Changes to reminders made in addEpg, removeEpg and setContents end
 * in rescheduleAlarms, which keeps a single exact alarm on the earliest reminder still ahead.
 * setContents replaces everything from a server list, and clear empties both lists, which also
 * cancels the alarm.
 */
package app.mycontent

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import events.ContentEvent
import items.ContentItem
import app.settings.AppConfig
import app.settings.UserSession
import types.CategoryType
import types.Feature
import app.util.LocalizedStrings
import app.util.PendingIntentFlags
import app.util.ToastManager
import asynctask.Result2
import asynctask.ResultCallback
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Comparator
import java.util.concurrent.TimeUnit
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContent
import tv.perception.android.model.Epg
import tv.perception.android.model.Profile
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiResponse
import tv.perception.android.receivers.NotificationsAlarmReceiver

class MyContentManager {
    companion object actions {
        /**
         * Looked up on every use. The safe cast gives null when the service is not an
         * AlarmManager, and then each ?. call below is skipped without error.
         */
        private val alarmManager
            get() = App.getContext().getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        /**
         * One MyContentApi instance is shared by every view model this object creates.
         */
        private val api = MyContentApi()
        /**
         * Holds both Epg and VodContent items; getContents hands out this same list rather than a
         * copy.
         */
        private val contents = ArrayList<ContentItem>()
        /**
         * Non-dismissed Epg items from contents, kept sorted by start so rescheduleAlarms can stop
         * at the first one still ahead.
         */
        private val reminders = ArrayList<Epg>()
        var currentId = 0
        /**
         * JVM monitors are re-entrant, so locked methods can call each other, as clear
         * does with setContents.
         */
        private val lock = Any()

        /**
         * Adds to contents and, unless dismissed, to reminders, then re-sorts and reschedules. For
         * example, reminders [21:00] plus a new 20:00 entry become [20:00, 21:00], so the alarm
         * moves to the 20:00 reminder if its alarm time is still ahead.
         */
        private fun addEpg(epg: Epg) {
            synchronized(lock) {
                getContents().add(epg)
                if (!epg.isDismissed) {
                    reminders.add(epg)
                }
                if (reminders.size > 1) {
                    reminders.sortWith(Comparator { o1: Epg, o2: Epg ->
                        compareValues(
                            o1.start,
                            o2.start
                        )
                    })
                }
                this.rescheduleAlarms()
            }
        }

        private fun addVod(vod: VodContent) {
            synchronized(lock) {
                getContents().add(vod)
            }
        }

        private fun createIntent(): Intent {
            return Intent(App.getContext(), NotificationsAlarmReceiver::class.java)
        }

        private fun createPendingIntent(intent: Intent): PendingIntent {
            // Every pending intent targets the same receiver with the same fixed request code, and
            // Android compares pending intents without their extras. FLAG_CANCEL_CURRENT therefore
            // drops the earlier one when a new alarm is set, and the bare instance built for
            // cancel in rescheduleAlarms matches the scheduled alarm.
            return PendingIntent.getBroadcast(
                App.getContext(),
                1000,
                intent,
                PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT)
            )
        }

        private fun scheduleAlarm(alarmTime: Long, epg: Epg) {
            // The reminder reaches NotificationsAlarmReceiver as a MyContentEpgPayload under the
            // my_content_tag extra.
            val intent = createIntent().putExtra("my_content_tag", MyContentEpgPayload(epg))
            val pendingIntent = createPendingIntent(intent)

            // setExactAndAllowWhileIdle exists from API 23 and lets the alarm fire in Doze idle
            // mode; earlier versions fall back to setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager?.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime,
                    pendingIntent
                )
            } else {
                alarmManager?.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
            }
        }

        // Drops the reminders and the last stored item that carry this profile content id.
        private fun removeLocal(profileContentId: Int) {
            synchronized(lock) {
                // Reminders are matched by id here. If the stored item found below is an Epg,
                // removeEpg then also drops reminders with the same channel and times and
                // reschedules the alarm.
                reminders.removeAll { epg -> epg.profileContentId == profileContentId }
                var item: ContentItem? = null
                for (m in getContents()) {
                    if (m is Epg && m.profileContentId == profileContentId) {
                        item = m
                    } else if (m is VodContent && m.profileContentId == profileContentId) {
                        item = m
                    }
                }
                if (item != null) {
                    if (item is Epg) {
                        removeEpg(item)
                    } else if (item is VodContent) {
                        removeVod(item)
                    }
                }
            }
        }

        private fun removeEpg(epg: Epg) {
            synchronized(lock) {
                // Matches on channel, start and end rather than profileContentId, so every
                // reminder for the same slot is removed, whichever entry it came from.
                reminders.removeAll { e: Epg ->
                    e.channelId == epg.channelId && e.start == epg.start && e.end == epg.end
                }
                // rescheduleAlarms reads only reminders, so it can run before the item leaves
                // contents.
                rescheduleAlarms()
                getContents().remove(epg)
            }
        }

        private fun removeVod(vod: VodContent) {
            synchronized(lock) {
                getContents().remove(vod)
            }
        }

        // Schedules the alarm of the first upcoming reminder, or cancels it when none are left.
        private fun rescheduleAlarms() {
            // Takes no lock itself. Every caller in this object runs it inside a
            // synchronized(lock) block.
            if (!reminders.isEmpty()) {
                for (epg in reminders) {
                    // The alarm time is start minus the reminder offset. For example, a start of
                    // 20:00 with a 10 minute offset fires at 19:50. Reminders whose time has
                    // already passed are skipped. There is one alarm slot, so only the earliest
                    // takes it; the next is scheduled once that one is dismissed.
                    if (System.currentTimeMillis() < epg.start - UserSession.getReminderOffset()) {
                        scheduleAlarm(
                            epg.start - UserSession.getReminderOffset(),
                            epg
                        )
                        return
                    }
                }
                // Every remaining reminder is already due or past, so the pending alarm is
                // cancelled just as in the empty case.
                alarmManager?.cancel(createPendingIntent(createIntent()))
            } else {
                alarmManager?.cancel(createPendingIntent(createIntent()))
            }
        }

        /**
         * Errors and loading are ignored. On success a dismissal drops the item and its reminders
         * locally, while undismissing only posts the change event. The item rejoins reminders only
         * when setContents rebuilds them.
         */
        fun setDismissed(profileContentId: Int, dismissed: Boolean) {
            MyContentViewModel(
                object : ResultCallback<ApiResponse> {
                    override fun onError(error: Result2.Error<ApiResponse>) {}
                    override fun onLoading(showLoading: Boolean) {}
                    override fun onSuccess(success: Result2.Success<ApiResponse>) {
                        if (dismissed) {
                            removeLocal(profileContentId)
                        }
                        notifyContentChanged()
                    }
                }, api
            ).updateMyContent(profileContentId, dismissed)
        }

        private fun requestAddEpg(epg: Epg, listener: ResultCallback<ApiResponse>) {
            MyContentViewModel(object : ResultCallback<ApiResponse> {
                override fun onError(error: Result2.Error<ApiResponse>) {
                    listener.onError(error)
                }

                override fun onLoading(showLoading: Boolean) {
                    listener.onLoading(showLoading)
                }

                // The caller's listener hears of success before the item is added locally. The
                // toast is skipped when isShowInFuture is set.
                override fun onSuccess(success: Result2.Success<ApiResponse>) {
                    listener.onSuccess(success)
                    addEpg(epg)
                    notifyContentChanged()
                    if (!epg.isShowInFuture) {
                        ToastManager.getInstance().show(
                            App.getContext().getString(R.string.AddedToMyContent),
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            }, api).addEpgToMyContent(epg)
        }

        private fun requestAddVod(vod: VodContent, listener: ResultCallback<ApiResponse>) {
            MyContentViewModel(object : ResultCallback<ApiResponse> {
                override fun onError(error: Result2.Error<ApiResponse>) {
                    listener.onError(error)
                }

                override fun onLoading(showLoading: Boolean) {
                    listener.onLoading(showLoading)
                }

                // Same order as for EPG, but here the toast always shows and is built from a
                // resource id.
                override fun onSuccess(success: Result2.Success<ApiResponse>) {
                    listener.onSuccess(success)
                    addVod(vod)
                    notifyContentChanged()
                    ToastManager.getInstance().show(
                        R.string.AddedToMyContent,
                        Toast.LENGTH_SHORT
                    )
                }
            }, api).addVodToMyContent(vod)
        }

        private fun requestRemove(
            profileContentId: Int,
            listener: ResultCallback<ApiResponse>
        ) {
            MyContentViewModel(object : ResultCallback<ApiResponse> {
                override fun onError(error: Result2.Error<ApiResponse>) {
                    listener.onError(error)
                }

                override fun onLoading(showLoading: Boolean) {
                    listener.onLoading(showLoading)
                }

                // Removal is keyed by profileContentId alone, so it serves both EPG and VOD items.
                // The local list changes only on success.
                override fun onSuccess(success: Result2.Success<ApiResponse>) {
                    listener.onSuccess(success)
                    removeLocal(profileContentId)
                    notifyContentChanged()
                    ToastManager.getInstance().show(
                        R.string.RemovedFromMyContent,
                        Toast.LENGTH_SHORT
                    )
                }
            }, api).removeFromMyContent(profileContentId)
        }

        fun toggleMyContent(
            item: Any,
            listener: ResultCallback<ApiResponse>
        ): Boolean {
            // Returns true only when an add request was started. A removal returns false, as does
            // an item that is neither Epg nor VodContent or a disabled MY_CONTENT feature; the
            // last two start no request at all.
            val shouldNotify: Boolean = if (AppConfig.isFeatureEnabled(Feature.MY_CONTENT)) {
                if (item is Epg) {
                    if (!item.isMyContent) {
                        requestAddEpg(item, listener)
                        true
                    } else {
                        requestRemove(item.profileContentId, listener)
                        false
                    }
                } else if (item is VodContent) {
                    if (!item.isMyContent) {
                        requestAddVod(item, listener)
                        true
                    } else {
                        requestRemove(item.profileContentId, listener)
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
            return shouldNotify
        }

        fun clear() {
            // Passing null empties contents and reminders, and the rescheduleAlarms call inside
            // setContents then cancels the alarm.
            synchronized(lock) { setContents(null) }
        }

        /**
         * Returns the shared list itself and takes no lock; code in this object calls it inside
         * synchronized(lock).
         */
        fun getContents(): java.util.ArrayList<ContentItem> {
            return contents
        }

        val vodContents: java.util.ArrayList<VodContent>
            get() {
            // Builds a new list under lock on each read, so later changes to contents do not show
            // up in it. vodCount copies the whole list just to count it.
            val vodContents = java.util.ArrayList<VodContent>()
            synchronized(lock) {
                vodContents.addAll(getContents().filterIsInstance<VodContent>())
            }
            return vodContents
        }

        val vodCount: Int
            get() = vodContents.size

        /**
         * Schedules the reminder alarms again, e.g. after the default reminder time changed.
         */
        fun refresh() {
            synchronized(lock) { rescheduleAlarms() }
        }

        fun notifyContentChanged() {
            // postSticky keeps the latest event in EventBus, so subscribers that register after
            // the change still receive it.
            EventBus.getDefault().postSticky(ContentEvent(CategoryType.CONTENT_CATEGORY.toString(), MyContentManager::class.java.name))
        }

        fun restoreReminders() {
            // Every callback is empty, so this only triggers loadCategories on a fresh view model.
            // Nothing here touches contents or reminders.
            MyContentViewModel(
                object : ResultCallback<ApiResponse> {
                    override fun onError(error: Result2.Error<ApiResponse>) {}
                    override fun onLoading(showLoading: Boolean) {}
                    override fun onSuccess(success: Result2.Success<ApiResponse>) {}
                }, api
            ).loadCategories()
        }

        fun setContents(contents: List<ApiContent>?) {
            // Rebuilds both lists from scratch. Contents come from ApiContent.getContentObjects,
            // or stay empty for null. Reminders are then the non-dismissed Epg items sorted by
            // start, and the alarm is rescheduled. For example, a dismissed Epg at 22:00, an Epg
            // at 21:00 and a VOD give reminders [21:00].
            synchronized(lock) {
                getContents().clear()
                if (contents != null) {
                    getContents().addAll(ApiContent.getContentObjects(contents))
                }
                reminders.clear()
                for (m in getContents()) {
                    if (m is Epg) {
                        if (!m.isDismissed) {
                            reminders.add(m)
                        }
                    }
                }
                if (reminders.size > 1) {
                    reminders.sortWith(Comparator { o1: Epg, o2: Epg ->
                        compareValues(
                            o1.start,
                            o2.start
                        )
                    })
                }
                rescheduleAlarms()
            }
        }

        fun onPermissionResult(showWithReminder: Boolean) {
            val toastMessage = StringBuilder(App.getContext().getString(R.string.AddedToMyContent))
            if (showWithReminder) {
                val profile: Profile? = UserSession.getProfile()
                // defaultReminderTime is in milliseconds, and a null profile counts as 0. For
                // example, 600000 ms gives 10 minutes: the plural string is picked for 10 and its
                // ${minute} placeholder becomes 10. With 0 the at-time-of-show text is appended
                // instead.
                val defaultReminderTime =
                    (if (profile != null) profile.defaultReminderTime else 0).toLong()
                if (defaultReminderTime == 0L) {
                    toastMessage.append(" ")
                        .append(App.getContext().getString(R.string.NotificationAtTimeOfShow))
                } else {
                    toastMessage.append(" ").append(
                        LocalizedStrings.plural("NotificationMinutesBeforeShow", TimeUnit.MILLISECONDS.toMinutes(defaultReminderTime).toInt(), false).replace(
                            "\${minute}",
                            TimeUnit.MILLISECONDS.toMinutes(defaultReminderTime).toString()
                        )
                    )
                }
            }
            ToastManager.getInstance().show(toastMessage.toString(), Toast.LENGTH_SHORT)
        }
    }
}
