package tv.perception.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request for guide entries: the channels and the time window (milliseconds since the epoch)
 * whose programmes are wanted. A window with start equal to end asks for the programme on air
 * at that moment.
 */
public class EpgPosition implements Serializable {

    private final List<Integer> channelIds;
    private long start;
    private long end;

    public EpgPosition(int channelId, long start, long end) {
        this(Collections.singletonList(channelId), start, end);
    }

    public EpgPosition(List<Integer> channelIds, long start, long end) {
        this.channelIds = new ArrayList<>(channelIds);
        this.start = start;
        this.end = end;
    }

    /** The programme of the channel on air at the given time. */
    public static EpgPosition get(int channelId, long time) {
        return new EpgPosition(channelId, time, time);
    }

    /** The programmes of the channel between from and to. */
    public static EpgPosition get(int channelId, long from, long to) {
        return new EpgPosition(channelId, from, to);
    }

    /** The programmes of the channels on air at the given time. */
    public static EpgPosition get(List<Integer> channelIds, long time) {
        return new EpgPosition(channelIds, time, time);
    }

    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Widens the window so that it also covers start to end.
     */
    public void modifyToMax(long start, long end) {
        this.start = Math.min(this.start, start);
        this.end = Math.max(this.end, end);
    }
}
