/*
 * Holds the account's devices as deserialised by Jackson. Nothing is stored elsewhere; callers
 * read them through getDevices.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import tv.perception.android.model.devices.ApiDevice;

/**
 * The devices authorised on the account.
 */
public class DeviceListResponse extends ApiResponse {

    @JsonProperty("devices")
    private ArrayList<ApiDevice> devices;

    /**
     * Returns null when the devices key is absent. No empty-list default is applied.
     */
    public ArrayList<ApiDevice> getDevices() {
        return devices;
    }
}
