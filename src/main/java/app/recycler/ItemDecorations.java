package app.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.util.GridLayoutUtils.ImageAspect;

/**
 * The decorations of a horizontal card row: space at the row's outer edges, space between the
 * cards, and the card size.
 */
public class ItemDecorations {

    private ItemDecorations() {
    }

    /**
     * Space in px before the first and after the last card of a row.
     */
    public static RecyclerView.ItemDecoration createEdgeSpacingDecoration(int spacePx) {
        return new TrailingSpacingDecoration(spacePx);
    }

    /**
     * Space in px between neighbouring cards.
     */
    public static RecyclerView.ItemDecoration createItemSpacingDecoration(int spacePx) {
        return new EdgeSpacingDecoration(spacePx);
    }

    /**
     * Sizes the cards of a row of the given width in px.
     *
     * @param edgeSpacing dimension resource of the space at the row's edges
     * @param itemSpacing dimension resource of the space between cards, 0 for none
     * @param index       the card's row index, which adds room for its titles
     */
    public static CardSizeDecoration createItemSizeDecoration(Context context, ImageAspect aspect, int width,
                                                              int edgeSpacing, int itemSpacing, int index) {
        return new CardSizeDecoration(context, width, aspect, edgeSpacing, edgeSpacing, itemSpacing, index);
    }

    public static CardSizeDecoration createItemSizeDecoration(Context context, ImageAspect aspect, int width,
                                                              int edgeSpacing) {
        return createItemSizeDecoration(context, aspect, width, edgeSpacing, 0, 0);
    }
}
