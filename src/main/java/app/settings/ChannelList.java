package app.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.perception.android.model.Category;
import tv.perception.android.model.Channel;

/**
 * One channel list (TV or radio) as the server returned it from ApiClient.getAllChannels, in the
 * profile's order, with its categories, genres and languages. ChannelRepository and
 * RadioChannelStore each hold one.
 */
class ChannelList {

    private final Map<Integer, Channel> byId = new LinkedHashMap<>();
    private List<Channel> channels = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private List<Category> genres = new ArrayList<>();
    private List<Category> languages = new ArrayList<>();

    synchronized void set(List<Channel> list, List<Category> categoryList, List<Category> genreList, List<Category> languageList) {
        channels = list != null ? new ArrayList<>(list) : new ArrayList<>();
        byId.clear();
        for (Channel channel : channels) {
            byId.put(channel.getId(), channel);
        }
        categories = categoryList != null ? categoryList : new ArrayList<>();
        genres = genreList != null ? genreList : new ArrayList<>();
        languages = languageList != null ? languageList : new ArrayList<>();
    }

    synchronized void clear() {
        set(null, null, null, null);
    }

    synchronized Channel get(int id) {
        return byId.get(id);
    }

    synchronized List<Channel> all() {
        return Collections.unmodifiableList(new ArrayList<>(channels));
    }

    synchronized int size() {
        return channels.size();
    }

    synchronized Channel at(int index) {
        return channels.get(index);
    }

    synchronized int indexOf(int id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    synchronized List<Integer> ids() {
        return new ArrayList<>(byId.keySet());
    }

    synchronized List<Integer> favoriteIds() {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.isFavorite()) {
                ids.add(channel.getId());
            }
        }
        return ids;
    }

    /**
     * Marks the channel and returns the new favourite list, or null for an unknown id.
     */
    synchronized List<Integer> setFavorite(int id, boolean favorite) {
        Channel channel = byId.get(id);
        if (channel == null) {
            return null;
        }
        channel.setFavorite(favorite);
        return favoriteIds();
    }

    /**
     * The channel next to the given one in list order, wrapping at both ends and passing over
     * channels the profile skips. Returns the given id when no other channel qualifies.
     */
    synchronized int neighbour(int id, int step) {
        int size = channels.size();
        int start = indexOf(id);
        if (size == 0 || start == -1) {
            return id;
        }
        for (int i = 1; i < size; i++) {
            Channel candidate = channels.get(((start + step * i) % size + size) % size);
            if (!candidate.isSkipped()) {
                return candidate.getId();
            }
        }
        return id;
    }

    synchronized List<Category> categories() {
        return categories;
    }

    synchronized List<Category> genres() {
        return genres;
    }

    synchronized List<Category> languages() {
        return languages;
    }

    /**
     * Ids of the channels in a category group: "EXTRA_CATEGORY_ALL", "_FAVORITES", "_PLAYABLE",
     * "_HD", "_4K", "_PLTV", "_PVR", "_GENRES" and "_LANGUAGES" (with the genre or language id);
     * any other tag selects the category with the id.
     */
    synchronized List<Integer> ids(String tag, int categoryId) {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : channels) {
            if (matches(channel, tag, categoryId)) {
                ids.add(channel.getId());
            }
        }
        return ids;
    }

    private static boolean matches(Channel channel, String tag, int id) {
        switch (tag) {
            case "EXTRA_CATEGORY_ALL":
                return true;
            case "EXTRA_CATEGORY_FAVORITES":
                return channel.isFavorite();
            case "EXTRA_CATEGORY_PLAYABLE":
                return channel.isPlayable();
            case "EXTRA_CATEGORY_HD":
                return channel.isHd();
            case "EXTRA_CATEGORY_4K":
                return channel.isUhd();
            case "EXTRA_CATEGORY_PLTV":
                return channel.getPltvTimespan() > 0;
            case "EXTRA_CATEGORY_PVR":
                return channel.isPvrEnabled();
            case "EXTRA_CATEGORY_GENRES":
                return channel.getGenreIds().contains(id);
            case "EXTRA_CATEGORY_LANGUAGES":
                return channel.getLanguageIds().contains(id);
            default:
                return channel.getCategoryIds().contains(id);
        }
    }

    static Category findById(List<Category> list, int id) {
        for (Category category : list) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    static int indexOfName(List<Category> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName() != null && list.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
