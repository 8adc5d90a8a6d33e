package tv.perception.android.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cards.CardBinder;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;

/**
 * Cards for grids backed by a ListAdapter (e.g. favourites): the card layout of the content rows,
 * bound by CardBinder, reusing convertView when it is such a card.
 */
public class GridItemViews {

    private GridItemViews() {
    }

    /**
     * @param showPicture the programme's picture instead of its channel's logo
     */
    public static View getEpgView(View convertView, ViewGroup parent, Epg epg, boolean showPicture) {
        CardBinder.CardHolder holder = holder(convertView, parent);
        holder.setPayload(epg);
        CardBinder.bindEpg(holder, epg, showPicture);
        return holder.itemView;
    }

    /**
     * @param radio a radio channel's card instead of a TV channel's
     */
    public static View getChannelView(View convertView, ViewGroup parent, Channel channel, boolean radio) {
        CardBinder.CardHolder holder = holder(convertView, parent);
        holder.setPayload(channel);
        if (radio) {
            CardBinder.bindRadioChannel(holder, channel);
        } else {
            CardBinder.bindChannel(holder, channel);
        }
        return holder.itemView;
    }

    private static CardBinder.CardHolder holder(View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() instanceof CardBinder.CardHolder) {
            return (CardBinder.CardHolder) convertView.getTag();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_advanced, parent, false);
        CardBinder.CardHolder holder = new CardBinder.CardHolder(view, null);
        // The grid handles item clicks itself, so the card must not take them.
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setTag(holder);
        return holder;
    }
}
