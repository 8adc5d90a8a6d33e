/*
 * Carries three counts reported by validateDeleteProfile. The caller reads them through the
 * getters, and nothing is stored elsewhere.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to validateDeleteProfile: what the profile owns and would move with it.
 */
public class ProfileDeleteResponse extends ApiResponse {

    /**
     * Each count is 0 when the server omits its key, as primitive ints default to 0.
     */
    @JsonProperty("vodPurchasedTitleCount")
    private int vodPurchasedTitleCount;
    @JsonProperty("pvrRecordedContentCount")
    private int pvrRecordedContentCount;
    @JsonProperty("pvrScheduleCount")
    private int pvrScheduleCount;

    public int getVodPurchasedTitleCount() {
        return vodPurchasedTitleCount;
    }

    public int getPvrRecordedContentCount() {
        return pvrRecordedContentCount;
    }

    public int getPvrScheduleCount() {
        return pvrScheduleCount;
    }
}
