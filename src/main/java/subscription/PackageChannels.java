package subscription;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Package;

/**
 * The channels a package includes, as far as the channel lists know them.
 */
public class PackageChannels {

    /**
     * @return the names of the TV channels, then the radio channels, that name the package
     */
    public static List<String> of(Context context, Package pkg) {
        List<String> names = new ArrayList<>();
        add(names, ChannelRepository.getChannels(), pkg);
        add(names, RadioChannelStore.getChannels(), pkg);
        return names;
    }

    private static void add(List<String> names, List<Channel> channels, Package pkg) {
        if (channels == null || pkg == null) {
            return;
        }
        for (Channel channel : channels) {
            if (channel.getPackages() != null && channel.getPackages().contains(pkg.getId())) {
                names.add(channel.getName(true));
            }
        }
    }
}
