/*
 * Builds the entry list that GroupSelector shows and returns on a click. TV lists begin with the
 * special groups, which carry no category or channel ids, so the listener works from the id alone;
 * radio lists have none of these. Channel categories follow, each with id -5 and its own channel
 * ids, and then the genres and languages, whose ids count up from 0. Any group with no channels is
 * left out, so the ids do not say where a group sits in the list.
 */
package app.channels;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Category;

/**
 * Builds the channel groups a {@link GroupSelector} offers. Group ids follow the guide timeline:
 * -4 all, -2 favourites, -1 HD, -6 4K, -3 playable, -7 PLTV, -8 PVR, -5 a channel category (its
 * channels given), 0 and up a genre, then the languages after the genres.
 */
public class SelectorRequest {

    public enum RequestType {
        SELECT_TV_GROUP,
        SELECT_RADIO_GROUP
    }

    /**
     * One entry of the selector.
     */
    public static class Group {
        /**
         * The value handed to Listener.setGroup; several groups can share it, as every channel
         * category gets -5.
         */
        final int id;
        final String name;
        final Category category;
        /**
         * Null for the special groups and for TV genres and languages, whose id is enough; set for
         * channel categories and for radio genres and languages.
         */
        final HashSet<Integer> channelIds;

        Group(int id, String name, Category category, HashSet<Integer> channelIds) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.channelIds = channelIds;
        }
    }

    private SelectorRequest() {
    }

    /**
     * @return the groups with at least one channel, in the order they are offered
     */
    static List<Group> load(Context context, RequestType type) {
        List<Group> groups = new ArrayList<>();
        boolean radio = type == RequestType.SELECT_RADIO_GROUP;
        if (!radio) {
            // Each special group appears only when its channel id list is non-empty; that list
            // must not be null, because addSpecial calls isEmpty on it.
            addSpecial(groups, -4, context.getString(R.string.All), ChannelRepository.getAllChannelIds());
            addSpecial(groups, -2, context.getString(R.string.Favorites), ChannelRepository.getFavoriteIds());
            addSpecial(groups, -1, "HD", ChannelRepository.getHdChannelIds());
            addSpecial(groups, -6, "4K", ChannelRepository.get4kChannelIds());
            if (ChannelRepository.isPlayableFilterEnabled()) {
                addSpecial(groups, -3, context.getString(R.string.PlayableChannels), ChannelRepository.getPlayableChannelIds());
            }
            addSpecial(groups, -7, context.getString(R.string.PltvTitle), ChannelRepository.getPltvChannelIds());
            addSpecial(groups, -8, context.getString(R.string.Pvr), ChannelRepository.getPvrChannelIds());
        }
        // A channel category's ids are looked up by its own tag and id, so the group keeps them;
        // the id -5 alone could not say which category it was.
        for (Category category : radio ? RadioChannelStore.getCategories() : ChannelRepository.getCategories()) {
            HashSet<Integer> ids = new HashSet<>(radio ? RadioChannelStore.getRadioChannelIds(category.getTag(), category.getId())
                    : ChannelRepository.getChannelIds(category.getTag(), category.getId()));
            if (!ids.isEmpty()) {
                groups.add(new Group(-5, category.getName(), category, ids));
            }
        }
        List<Category> genres = radio ? RadioChannelStore.getGenres() : ChannelRepository.getGenres();
        List<Category> languages = radio ? RadioChannelStore.getLanguages() : ChannelRepository.getLanguages();
        for (int i = 0; i < genres.size(); i++) {
            addCategory(groups, i, genres.get(i), "EXTRA_CATEGORY_GENRES", radio);
        }
        for (int i = 0; i < languages.size(); i++) {
            // Language ids follow on from the genre ids: with 3 genres and 2 languages, the genres
            // get 0 to 2 and the languages 3 and 4. A genre left out for having no channels still
            // uses up its id.
            addCategory(groups, genres.size() + i, languages.get(i), "EXTRA_CATEGORY_LANGUAGES", radio);
        }
        return groups;
    }

    private static void addSpecial(List<Group> groups, int id, String name, List<Integer> ids) {
        if (!ids.isEmpty()) {
            groups.add(new Group(id, name, null, null));
        }
    }

    /**
     * Only a radio group keeps its ids, since for TV the listener can get the channels from the
     * id.
     */
    private static void addCategory(List<Group> groups, int id, Category category, String tag, boolean radio) {
        HashSet<Integer> ids = new HashSet<>(radio ? RadioChannelStore.getRadioChannelIds(tag, category.getId())
                : ChannelRepository.getChannelIds(tag, category.getId()));
        if (!ids.isEmpty()) {
            groups.add(new Group(id, category.getName(), category, radio ? ids : null));
        }
    }
}
