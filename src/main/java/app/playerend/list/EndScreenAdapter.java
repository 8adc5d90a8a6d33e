/*
 * Routes every RecyclerView callback for the end screen's list to an AdapterDelegatesManager. The
 * adapter passes the shared list along, so each registered delegate decides by item type which
 * positions it handles, creates their holders and binds them. The adapter keeps the caller's list
 * by reference and never copies or changes it. The count and bound rows therefore follow that
 * list, and the caller must notify the adapter after each edit.
 */
package app.playerend.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import java.util.List;

import items.ContentItem;

/**
 * The end screen's list: headers, the next content and cards, shown by the delegates. The list is
 * the caller's; it changes it and notifies.
 */
public class EndScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ContentItem> items;
    private final AdapterDelegatesManager<List<ContentItem>> manager;

    public EndScreenAdapter(List<ContentItem> items, AdapterDelegatesManager<List<ContentItem>> manager) {
        this.items = items;
        this.manager = manager;
    }

    @Override
    public int getItemViewType(int position) {
        return manager.getItemViewType(items, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return manager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        manager.onBindViewHolder(items, position, holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
