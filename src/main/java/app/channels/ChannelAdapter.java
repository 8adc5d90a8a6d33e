/*
 * Supplies the rows of a channel list, each showing the channel's medium name, its best
 * stream-resolution icon and its logo loaded through Glide. The display mode only changes opacity:
 * in SELECT_PVR, rows of channels without PVR are drawn at 30% alpha, and every other row at full
 * alpha. setChannels swaps the list and asks the list view to redraw.
 */
package app.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.util.ViewUtils;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;

/**
 * The rows of a channel list: logo and name. In SELECT_PVR mode channels that can't be recorded
 * are dimmed.
 */
public class ChannelAdapter extends BaseAdapter {

    public enum DisplayMode {
        NORMAL_TV,
        NORMAL_RADIO,
        SELECT_PVR
    }

    private final AppCompatActivity activity;
    private final DisplayMode displayMode;
    /**
     * The constructor stores the given list as is, even null, while setChannels replaces null with
     * an empty list.
     */
    private List<Channel> channels;

    public ChannelAdapter(AppCompatActivity activity, ArrayList<Channel> channels, DisplayMode displayMode) {
        this.activity = activity;
        this.channels = channels;
        this.displayMode = displayMode;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels != null ? channels : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are channel ids, so a row keeps its id when the list is reordered.
        return channels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so every field below is set again on each call, alpha included,
        // so that a reused view does not keep another channel's look.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.expandable_list_item_channel, parent, false);
        }
        TextView nameView = view.findViewById(R.id.ChannelText);
        ImageView iconView = view.findViewById(R.id.ChannelImage);
        Channel channel = getItem(position);

        nameView.setText(channel.getNameMedium(false));
        ViewUtils.setResolutionIcon(nameView, channel.getBestStreamResolutionIcon());
        Glide.with(parent.getContext())
                .load(channel.getImageUrl(ViewUtils.getImageSize(activity), false))
                .into(iconView);

        // Example: a PVR-disabled channel in SELECT_PVR mode gives 0.3; the same channel in
        // NORMAL_TV mode gives 1, which undoes any dimming left on a recycled view.
        float alpha = displayMode == DisplayMode.SELECT_PVR && !channel.isPvrEnabled() ? .3f : 1f;
        nameView.setAlpha(alpha);
        iconView.setAlpha(alpha);
        return view;
    }
}
