/*
 * Adapter delegate for the next-content row. It claims positions that hold a NextContentRow.Item,
 * creates a full-width PlaybackCardView for each and binds the item's Content together with the
 * listener given at construction. Every card this delegate binds shares that one listener, so the
 * lock and fullscreen state it reports apply to all of them.
 */
package app.playerend.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

import items.ContentItem;
import tv.perception.android.model.Content;

/**
 * The content that plays next, as a card that counts down to its playback.
 */
public class NextContentRow extends AdapterDelegate<List<ContentItem>> {

    public static class Item implements ContentItem {
        private final Content content;

        public Item(Content content) {
            this.content = content;
        }

        public Content getContent() {
            return content;
        }
    }

    private final PlaybackCardView.Listener listener;

    public NextContentRow(PlaybackCardView.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<ContentItem> items, int position) {
        return items.get(position) instanceof Item;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        PlaybackCardView card = new PlaybackCardView(parent.getContext());
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The card itself is the holder's view, so onBindViewHolder can cast itemView straight
        // back to PlaybackCardView.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ContentItem> items, int position,
                                    @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((PlaybackCardView) holder.itemView).bind(((Item) items.get(position)).getContent(), listener);
    }
}
