package app.settings;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites chosen while nobody is logged in are kept on the device, so they can be moved to
 * the account once a profile is chosen. They are stored as comma-separated channel ids.
 */
public class ChannelSync {

    private static final String K_TV = "local_tv_favorites";
    private static final String K_RADIO = "local_radio_favorites";

    /**
     * The TV favourites stored on the device.
     */
    public static ArrayList<Integer> getTvChannels() {
        return read(K_TV);
    }

    public static ArrayList<Integer> getRadioChannels() {
        return read(K_RADIO);
    }

    /**
     * The server now holds the TV favourites, so the device copy is dropped.
     */
    public static void syncTvFavorites() {
        write(K_TV, null);
    }

    public static void syncRadioFavorites() {
        write(K_RADIO, null);
    }

    static void storeTvFavorites(List<Integer> ids) {
        write(K_TV, ids);
    }

    static void storeRadioFavorites(List<Integer> ids) {
        write(K_RADIO, ids);
    }

    private static ArrayList<Integer> read(String key) {
        ArrayList<Integer> ids = new ArrayList<>();
        String stored = AppSettings.getDefaultPreferences().getString(key, "");
        for (String id : stored.split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    private static void write(String key, List<Integer> ids) {
        SharedPreferences.Editor editor = AppSettings.getDefaultPreferences().edit();
        if (ids == null || ids.isEmpty()) {
            editor.remove(key);
        } else {
            StringBuilder value = new StringBuilder();
            for (Integer id : ids) {
                value.append(value.length() > 0 ? "," : "").append(id);
            }
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
