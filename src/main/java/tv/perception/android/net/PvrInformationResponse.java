package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.settings.ClientInfo;

/**
 * The account's recording quota in bytes; a total of 0 means no quota is rented.
 */
public class PvrInformationResponse extends ApiResponse {

    @JsonProperty("spaceTotal")
    private long spaceTotal;
    @JsonProperty("spaceFree")
    private long spaceFree;

    @Override
    public void afterProcess() {
        super.afterProcess();
        ClientInfo.setQuota(spaceTotal, spaceFree);
    }

    public long getSpaceTotal() {
        return spaceTotal;
    }

    public long getSpaceFree() {
        return spaceFree;
    }
}
