package app.settings;

import java.util.ArrayList;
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
 * The TV channels of the current profile as ApiClient.getAllChannels returned them, in the
 * profile's order, with their categories, genres and languages. Favourites changed here are sent
 * to the server when someone is logged in, or kept on the device (ChannelSync) otherwise.
 */
public class ChannelRepository {

    private static final ChannelList tv = new ChannelList();

    private static final ExecutorService favoriteSaver = Executors.newSingleThreadExecutor();

    /**
     * Called by ApiClient.getAllChannels(TV) with the server's answer.
     */
    public static void setChannels(List<Channel> channels, List<Category> categories, List<Category> genres, List<Category> languages) {
        tv.set(channels, categories, genres, languages);
    }

    public static void clear() {
        tv.clear();
    }

    public static boolean hasChannels() {
        return tv.size() > 0;
    }

    /**
     * @return the channel, or null when the list has no channel with this id
     */
    public static Channel getChannel(int channelId) {
        return tv.get(channelId);
    }

    public static Channel getChannelOrNull(int channelId) {
        return tv.get(channelId);
    }

    public static Channel getById(int channelId) {
        return tv.get(channelId);
    }

    public static Channel findChannel(int channelId) {
        return tv.get(channelId);
    }

    public static Channel findTvChannel(int channelId) {
        return tv.get(channelId);
    }

    public static Channel getChannelDetails(int channelId) {
        return tv.get(channelId);
    }

    public static List<Channel> getChannels() {
        return tv.all();
    }

    public static int getChannelCount() {
        return tv.size();
    }

    public static int getTvChannelCount() {
        return tv.size();
    }

    public static Channel getChannelAt(int index) {
        return tv.at(index);
    }

    public static Channel tvChannelAt(int index) {
        return tv.at(index);
    }

    /**
     * The channel's place in the profile's order, or -1.
     */
    public static int getChannelIndex(int channelId) {
        return tv.indexOf(channelId);
    }

    public static int getNextChannelId(int channelId) {
        return tv.neighbour(channelId, 1);
    }

    public static int getPreviousChannelId(int channelId) {
        return tv.neighbour(channelId, -1);
    }

    // ---- favourites ----

    public static List<Integer> getFavoriteIds() {
        return tv.favoriteIds();
    }

    public static List<Integer> getFavoriteChannelIds() {
        return tv.favoriteIds();
    }

    /**
     * Marks the channel and stores the new favourite list: on the server for a logged-in account,
     * on the device otherwise.
     */
    public static void setFavorite(int channelId, boolean favorite) {
        final List<Integer> favorites = tv.setFavorite(channelId, favorite);
        if (favorites == null) {
            return;
        }
        if (AccountUtils.isLoggedIn()) {
            favoriteSaver.execute(() -> {
                if (ApiClient.setFavoriteChannels(ChannelType.TV, favorites).getErrorType() != 0) {
                    Logger.log("[CHANNELS] TV favourites were not saved");
                }
            });
        } else {
            ChannelSync.storeTvFavorites(favorites);
        }
    }

    // ---- groups ----

    public static Collection<Integer> getChannelIds(String categoryTag, int categoryId) {
        return tv.ids(categoryTag, categoryId);
    }

    public static List<Integer> getAllChannelIds() {
        return tv.ids();
    }

    public static List<Integer> getPlayableChannelIds() {
        return tv.ids("EXTRA_CATEGORY_PLAYABLE", 0);
    }

    public static List<Integer> getHdChannelIds() {
        return tv.ids("EXTRA_CATEGORY_HD", 0);
    }

    public static List<Integer> get4kChannelIds() {
        return tv.ids("EXTRA_CATEGORY_4K", 0);
    }

    public static List<Integer> getPltvChannelIds() {
        return tv.ids("EXTRA_CATEGORY_PLTV", 0);
    }

    public static List<Integer> getPvrChannelIds() {
        return tv.ids("EXTRA_CATEGORY_PVR", 0);
    }

    /**
     * The "playable channels" group is worth offering only when some channels are not playable.
     */
    public static boolean isPlayableFilterEnabled() {
        return getPlayableChannelIds().size() < tv.size();
    }

    /**
     * The guide has nothing to show without channels.
     */
    public static boolean isEpgUnavailable() {
        return !hasChannels();
    }

    public static List<Category> getCategories() {
        return new ArrayList<>(tv.categories());
    }

    public static Category getCategory(int categoryId) {
        return ChannelList.findById(tv.categories(), categoryId);
    }

    public static List<Category> getGenres() {
        return tv.genres();
    }

    public static int getGenreCount() {
        return tv.genres().size();
    }

    public static Category getGenre(int index) {
        return index >= 0 && index < tv.genres().size() ? tv.genres().get(index) : null;
    }

    public static int getGenreIndex(String name) {
        return ChannelList.indexOfName(tv.genres(), name);
    }

    public static List<Category> getLanguages() {
        return tv.languages();
    }

    public static int getLanguageCount() {
        return tv.languages().size();
    }

    public static Category getLanguage(int index) {
        return index >= 0 && index < tv.languages().size() ? tv.languages().get(index) : null;
    }

    public static int getLanguageIndex(String name) {
        return ChannelList.indexOfName(tv.languages(), name);
    }
}
