package player.audio;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

/**
 * Scrub speed of the player's seek bar. The higher the finger is lifted above the bar while
 * dragging, the slower the scrub point follows it: full speed below 50 dp, then half and quarter
 * speed, and above 150 dp fine scrubbing at the slowest ratio the bar allows (maxSpeedRatio, where
 * 8 dp of finger movement is one second). Dragging slower than full speed is a speed seek.
 */
public final class ScrubMath {

    private static final float SEGMENT_DP = 50f;

    private ScrubMath() {
    }

    private static int segment(float dragLift) {
        return (int) Math.min(3, dragLift / App.dpToPx(SEGMENT_DP));
    }

    /**
     * @return the factor applied to the finger's movement: 1, 0.5, 0.25 or maxSpeedRatio, never
     * below maxSpeedRatio
     */
    public static double computeScrubRatio(float dragLift, double maxSpeedRatio) {
        double ratio;
        switch (segment(dragLift)) {
            case 0:
                ratio = 1.0;
                break;
            case 1:
                ratio = 0.5;
                break;
            case 2:
                ratio = 0.25;
                break;
            default:
                ratio = maxSpeedRatio;
                break;
        }
        return Math.max(ratio, maxSpeedRatio);
    }

    /**
     * @return true when the finger is lifted into a slower segment and the bar allows slower
     * scrubbing at all
     */
    public static boolean isSpeedSeek(double scrubRatio, double maxSpeedRatio, float dragLift) {
        return maxSpeedRatio < 1.0 && scrubRatio < 1.0 && segment(dragLift) > 0;
    }

    /**
     * @return the label of the current speed; the id also tells the segments apart
     */
    public static int getSpeedLabelRes(float dragLift, double maxSpeedRatio, double scrubRatio) {
        if (!isSpeedSeek(scrubRatio, maxSpeedRatio, dragLift)) {
            return R.string.ScrubbingSpeedHigh;
        }
        if (scrubRatio <= maxSpeedRatio) {
            return R.string.ScrubbingSpeedFine;
        }
        return scrubRatio >= 0.5 ? R.string.ScrubbingSpeedHalf : R.string.ScrubbingSpeedQuarter;
    }
}
