/*
 * Supplies the section-title rows of the end screen list as an adapter delegate. Positions holding
 * a HeaderRow.Item get a plain TextView built in code, and binding writes that item's title into
 * it. Item is a minimal ContentItem that carries only the title string, and the delegate
 * recognises its rows by that class alone.
 */
package app.playerend.list;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

import app.util.ViewUtils;
import items.ContentItem;
import tv.perception.android.elshasha.R;

/**
 * A section title of the end screen's list.
 */
public class HeaderRow extends AdapterDelegate<List<ContentItem>> {

    public static class Item implements ContentItem {
        private final String title;

        public Item(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    @Override
    protected boolean isForViewType(@NonNull List<ContentItem> items, int position) {
        // Matching by class leaves every other ContentItem in the list to the other registered
        // delegates.
        return items.get(position) instanceof Item;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int space = parent.getResources().getDimensionPixelSize(R.dimen.space_list);
        // The bottom padding is half the list spacing, so a spacing of 16 px gives 16, 16, 16 and
        // 8, and the title sits closer to the row below it.
        text.setPadding(space, space, space, space / 2);
        text.setTextColor(ViewUtils.getThemeColor(R.attr.colorFontPrimary, parent.getContext()));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ContentItem> items, int position,
                                    @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((TextView) holder.itemView).setText(((Item) items.get(position)).getTitle());
    }
}
