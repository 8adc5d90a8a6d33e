package types;

import java.time.DayOfWeek;

/**
 * Days of the week by the index Calendar uses less one: 0 is Sunday, 1 Monday ... 6 Saturday.
 * Indexes outside 0..6 wrap around the week.
 */
public final class DayUtils {

    private DayUtils() {
    }

    public static DayOfWeek fromIndex(int index) {
        int i = Math.floorMod(index, 7);
        return i == 0 ? DayOfWeek.SUNDAY : DayOfWeek.of(i);
    }
}
