package app.settings;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.favorites.ChannelType;
import app.util.Logger;
import tv.perception.android.model.Category;
import tv.perception.android.model.Channel;
import tv.perception.android.net.ApiClient;

/**
 * The radio channels of the current profile, filled by ApiClient.getAllChannels(RADIO); the
 * radio counterpart of ChannelRepository.
 */
public class RadioChannelStore {

    private static final ChannelList radio = new ChannelList();
    private static final ExecutorService favoriteSaver = Executors.newSingleThreadExecutor();

    public static void setChannels(List<Channel> channels, List<Category> categories, List<Category> genres, List<Category> languages) {
        radio.set(channels, categories, genres, languages);
    }

    public static void clear() {
        radio.clear();
    }

    /**
     * @return the channel, or null when the list has no channel with this id
     */
    public static Channel getChannel(int channelId) {
        return radio.get(channelId);
    }

    public static Channel getById(int channelId) {
        return radio.get(channelId);
    }

    public static Channel getRadioChannel(int channelId) {
        return radio.get(channelId);
    }

    public static Channel findRadioChannel(int channelId) {
        return radio.get(channelId);
    }

    public static List<Channel> getChannels() {
        return radio.all();
    }

    public static int getRadioChannelCount() {
        return radio.size();
    }

    public static Channel radioChannelAt(int index) {
        return radio.at(index);
    }

    /**
     * The channel's place in the list, or null for an unknown channel.
     */
    public static Integer getPosition(int channelId) {
        int index = radio.indexOf(channelId);
        return index == -1 ? null : index;
    }

    public static Collection<Integer> getRadioChannelIds(String categoryTag, int categoryId) {
        return radio.ids(categoryTag, categoryId);
    }

    public static List<Integer> getFavoriteIds() {
        return radio.favoriteIds();
    }

    /**
     * Marks the channel and stores the new favourite list: on the server for a logged-in account,
     * on the device otherwise.
     */
    public static void setFavorite(int channelId, boolean favorite) {
        final List<Integer> favorites = radio.setFavorite(channelId, favorite);
        if (favorites == null) {
            return;
        }
        if (AccountUtils.isLoggedIn()) {
            favoriteSaver.execute(() -> {
                if (ApiClient.setFavoriteChannels(ChannelType.RADIO, favorites).getErrorType() != 0) {
                    Logger.log("[CHANNELS] radio favourites were not saved");
                }
            });
        } else {
            ChannelSync.storeRadioFavorites(favorites);
        }
    }

    public static void setRadioFavorite(int channelId, boolean favorite) {
        setFavorite(channelId, favorite);
    }

    public static List<Category> getCategories() {
        return radio.categories();
    }

    public static List<Category> getGenres() {
        return radio.genres();
    }

    public static List<Category> getLanguages() {
        return radio.languages();
    }
}
