package tv.perception.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.DayOfWeek;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import app.settings.ChannelRepository;
import app.util.DateTimeFormatUtil;
import items.ContentItem;
import tv.perception.android.elshasha.R;

/**
 * A planned network recording: a channel from a start to an end time (milliseconds since the
 * epoch), once, or every week on the chosen days when periodic, keeping at most maxKeep
 * recordings.
 */
/* Only the annotated fields travel as JSON: the computed getters (and getClone) stay out. */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvrSchedule implements ContentItem {

    private static final long DAY = 24L * 60L * 60L * 1000L;

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("channelId")
    private int channelId;

    @JsonProperty("startTime")
    private long startTime;

    @JsonProperty("endTime")
    private long endTime;

    @JsonProperty("periodic")
    private boolean periodic;

    @JsonProperty("days")
    private Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);

    @JsonProperty("shared")
    private boolean shared;

    /** How many recordings a periodic schedule keeps, 0 for all. */
    @JsonProperty("maxKeep")
    private int maxKeep;

    /** The user typed the name (it no longer follows the programme). */
    private transient boolean nameChanged;

    /** Made from a guide programme. */
    private transient boolean fromEpg;

    /**
     * A schedule for a programme of the guide: its channel, times and name.
     */
    public static PvrSchedule getPvrSchedule(Context context, Epg epg) {
        PvrSchedule schedule = new PvrSchedule();
        schedule.name = epg.hasName() ? epg.getNameSingleLine() : context.getString(R.string.RecordingTitle);
        schedule.channelId = epg.getChannelId();
        schedule.startTime = epg.getStart();
        schedule.endTime = epg.getEnd();
        schedule.fromEpg = true;
        return schedule;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the start; with {@code keepDuration}, the end moves by as much, so the length stays.
     */
    public void setStartTime(long startTime, boolean keepDuration) {
        if (keepDuration) {
            endTime += startTime - this.startTime;
        }
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Sets the end; with {@code afterStart}, an end not after the start moves on by whole days
     * (a recording over midnight).
     */
    public void setEndTime(long endTime, boolean afterStart) {
        if (afterStart) {
            while (endTime <= startTime) {
                endTime += DAY;
            }
        }
        this.endTime = endTime;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public void setPeriodic(boolean periodic) {
        this.periodic = periodic;
    }

    public boolean isDaySet(DayOfWeek day) {
        return days.contains(day);
    }

    public void setDay(DayOfWeek day, boolean set) {
        if (set) {
            days.add(day);
        } else {
            days.remove(day);
        }
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getMaxKeep() {
        return maxKeep;
    }

    public void setMaxKeep(int maxKeep) {
        this.maxKeep = maxKeep;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }

    public void setNameChanged(boolean nameChanged) {
        this.nameChanged = nameChanged;
    }

    public void setFromEpg(boolean fromEpg) {
        this.fromEpg = fromEpg;
    }

    /** Recording at this moment. */
    public boolean isRecordingNow() {
        long now = System.currentTimeMillis();
        return startTime <= now && now < endTime;
    }

    /** How much of the current recording is done, from 0 to 1. */
    public double getPercentageDoneForCurrent() {
        if (endTime <= startTime) {
            return 0;
        }
        double done = (double) (System.currentTimeMillis() - startTime) / (endTime - startTime);
        return Math.max(0, Math.min(1, done));
    }

    /**
     * The channel and the time span, e.g. "Channel 20:00 - 21:30".
     */
    public String getDescription(Context context) {
        Channel channel = ChannelRepository.getChannelOrNull(channelId);
        String time = DateTimeFormatUtil.formatTime(startTime) + " - " + DateTimeFormatUtil.formatTime(endTime);
        return channel != null ? channel.getNameMedium(true) + " " + time : time;
    }

    /**
     * Complete enough to send: a name, a known channel, an end after the start and still to
     * come, and for a periodic schedule at least one day.
     */
    public boolean canBeSaved() {
        return !TextUtils.isEmpty(name == null ? null : name.trim())
                && ChannelRepository.getChannelOrNull(channelId) != null
                && endTime > startTime
                && endTime > System.currentTimeMillis()
                && (!periodic || !days.isEmpty());
    }

    /**
     * The same recording plan: equal name, channel, times, repetition, sharing and keep count.
     */
    public boolean isSameAs(PvrSchedule other) {
        return other != null
                && TextUtils.equals(name, other.name)
                && channelId == other.channelId
                && startTime == other.startTime
                && endTime == other.endTime
                && periodic == other.periodic
                && Objects.equals(days, other.days)
                && shared == other.shared
                && maxKeep == other.maxKeep;
    }

    /**
     * A copy to edit, so the original stays as it was.
     */
    public PvrSchedule getClone() {
        PvrSchedule copy = new PvrSchedule();
        copy.id = id;
        copy.name = name;
        copy.channelId = channelId;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.periodic = periodic;
        copy.days = days.isEmpty() ? EnumSet.noneOf(DayOfWeek.class) : EnumSet.copyOf(days);
        copy.shared = shared;
        copy.maxKeep = maxKeep;
        copy.nameChanged = nameChanged;
        copy.fromEpg = fromEpg;
        return copy;
    }
}
