package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import app.ui.favorites.ChannelType;
import tv.perception.android.model.Category;
import tv.perception.android.model.Channel;

/**
 * The TV or radio channels of the profile in its order, with their categories, genres and
 * languages; they replace the channel store of that type.
 */
public class ChannelsResponse extends ApiResponse {

    @JsonProperty("channelType")
    private ChannelType channelType;
    @JsonProperty("channels")
    private ArrayList<Channel> channels;
    @JsonProperty("categories")
    private ArrayList<Category> categories;
    @JsonProperty("genres")
    private ArrayList<Category> genres;
    @JsonProperty("languages")
    private ArrayList<Category> languages;

    @Override
    public void afterProcess() {
        super.afterProcess();
        if (channelType == ChannelType.RADIO) {
            RadioChannelStore.setChannels(channels, categories, genres, languages);
        } else {
            ChannelRepository.setChannels(channels, categories, genres, languages);
        }
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
