/*
 * Adapter delegate that draws each ThumbnailListItem of the strip as a fixed-size frame holding
 * one cropped image. A plain image is loaded by Glide from the item's url. A masked or locked
 * item, or one without a url, shows as a black box. Because holders are recycled, each bind sets
 * both image and background again.
 */
package thumbnails;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

import items.ListItem;
import tv.perception.android.App;

/**
 * One image of the thumbnail strip; a masked or locked image is covered.
 */
public class ThumbnailRowItem extends AdapterDelegate<SortedList<ListItem>> {

    /**
     * 112 by 63 dp is a 16:9 ratio, since both are 7 times 16 and 9.
     */
    private static final int WIDTH_DP = 112;
    private static final int HEIGHT_DP = 63;

    @Override
    protected boolean isForViewType(@NonNull SortedList<ListItem> items, int position) {
        // The delegate claims only thumbnail items of the shared sorted list.
        return items.get(position) instanceof ThumbnailListItem;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // Every frame gets the same size, which keeps item widths equal for the strip's scroll
        // offsets.
        frame.setLayoutParams(new RecyclerView.LayoutParams((int) App.dpToPx(WIDTH_DP), (int) App.dpToPx(HEIGHT_DP)));
        ImageView image = new ImageView(parent.getContext());
        // CENTER_CROP fills the frame even when the image ratio differs.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(frame, image);
    }

    @Override
    protected void onBindViewHolder(@NonNull SortedList<ListItem> items, int position,
                                    @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ThumbnailListItem item = (ThumbnailListItem) items.get(position);
        ImageView image = ((Holder) holder).image;
        if (item.getKind() == ThumbnailListItem.Kind.IMAGE && item.getUrl() != null) {
            // Clears a black background left by an earlier masked bind of this recycled holder.
            image.setBackgroundColor(Color.TRANSPARENT);
            Glide.with(image.getContext()).load(item.getUrl()).into(image);
        } else {
            // Cancels any pending load, so an image requested for the holder's previous item
            // cannot land on a masked one.
            Glide.clear(image);
            image.setImageDrawable(null);
            // The black background is what shows a masked or locked image as covered.
            image.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Keeps the ImageView so binds need no view lookup.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(FrameLayout itemView, ImageView image) {
            super(itemView);
            this.image = image;
        }
    }
}
