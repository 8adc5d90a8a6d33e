/*
 * Renders EpisodeBasic items as grid cards inside an adapter-delegate based RecyclerView.
 * onCreateViewHolder inflates the advanced grid item layout and wraps it in a CardHolder that
 * holds the bookmark callbacks passed to the constructor. onBindViewHolder fills the card from the
 * episode through CardBinder and stores the episode on the holder as its payload.
 */
package app.vod;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cards.CardBinder;
import app.cards.CardBinder.CardHolder;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import listeners.BookmarkClickListener;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.vod.EpisodeBasic;

public class EpisodeAdapter extends AdapterDelegate<List<EpisodeBasic>> {

    private final BookmarkClickListener callbacks;

    public EpisodeAdapter(BookmarkClickListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_advanced, parent, false);
        return new CardHolder(view, callbacks);
    }

    @Override
    public boolean isForViewType(List<EpisodeBasic> items, int position) {
        // Accepts every in-range position, so this delegate claims each item in the list.
        return position < items.size();
    }

    @Override
    public void onBindViewHolder(final List<EpisodeBasic> items, final int position,
                                 RecyclerView.ViewHolder holder, List<Object> payloads) {
        EpisodeBasic content = items.get(position);
        // The cast holds because onCreateViewHolder always builds a CardHolder.
        final CardHolder cardHolder = (CardHolder) holder;
        CardBinder.bindEpisode(cardHolder, content);
        cardHolder.setPayload(content);
    }
}
