package app.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.GridLayoutUtils;
import app.util.GridLayoutUtils.ImageAspect;
import app.util.ScreenUtils2;

import tv.perception.android.elshasha.R;

/**
 * Forces every child to one card size. The size is computed once, in the constructor, and never
 * recomputed here.
 */
public class CardSizeDecoration extends RecyclerView.ItemDecoration {

    private final int gridIndex;
    private final ImageAspect cardType;

    private float cardWidth;
    private float cardHeight;

    public CardSizeDecoration(Context ctx, ImageAspect cardType, int paddingStart, int paddingEnd, int itemSpacing, int index) {
        // gridIndex is read inside computeCardSize, so it must be assigned before that call.
        this.gridIndex = index;
        this.cardType = cardType;

        // -1 columns selects the padding-based branch in computeCardSize.
        computeCardSize(ctx,
                        -1,
                        cardType,
                        paddingStart,
                        paddingEnd,
                        itemSpacing);
    }

    public CardSizeDecoration(Context ctx, int nColumns, ImageAspect cardType, int paddingStart, int paddingEnd, int itemSpacing, int index) {
        this.gridIndex = index;
        this.cardType = cardType;

        computeCardSize(ctx,
                        nColumns,
                        cardType,
                        paddingStart,
                        paddingEnd,
                        itemSpacing);
    }

    /*
     * Set the card dimensions
     *
     * @param view      the view to set the size of
     * @param width     the width of card
     * @param height    the height of card
     */
    private void setCardSize(final View view, final float width, final float height) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Sizes are truncated to whole pixels. The view must already have layout params.
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        view.setLayoutParams(layoutParams);
    }

    /*
     * Compute the size of the cards for the stacked view items
     *
     * @param ctx           the current context
     * @param nColumns      the number of columns to be displayed (if we want to compute the grid layout)
     * @param type          the {@see ImageAspect} of the card
     * @param paddingStart  the start padding dimension resource for the whole stacked view
     * @param paddingEnd    the end padding dimension resource for the whole stacked view
     * @param itemSpacing   the dimension resource of the spacing between the items
     */
    private void computeCardSize(final Context ctx,
                                 final int nColumns,
                                 final ImageAspect type,
                                 final int paddingStart,
                                 final int paddingEnd,
                                 final int itemSpacing) {
        float cW;
        float cH;

        // Any nColumns of 0 or less takes the padding-based branch, the same as the -1 from the
        // first constructor.
        if (nColumns > 0) {
            cW = GridLayoutUtils.computeGridLayout(ctx, nColumns, type, paddingStart, paddingEnd, itemSpacing).second;
            cH = GridLayoutUtils.computeHorizontalSpacing(ctx, nColumns, type, paddingStart, paddingEnd, itemSpacing);
        } else {
            cW = GridLayoutUtils.computeGridLayoutWithPadding(ctx, type, paddingStart, paddingEnd, itemSpacing).second;
            cH = GridLayoutUtils.computeVerticalSpacing(ctx, type, paddingStart, paddingEnd, itemSpacing);
        }

        // extra height for the title below the card
        final float titleOffset = 0f
                + (gridIndex == 0 ? 0 : ctx.getResources().getDimension(R.dimen.font_small));

        cardWidth = cW;
        // Height gains (gridIndex + 1.2) title offsets: gridIndex 4 adds 5.2 × font_small. With
        // gridIndex 0 nothing is added, because titleOffset is 0.
        cardHeight = cH + (gridIndex + 1.2f) * titleOffset;

        if (type == ImageAspect.PROMOTION) {
            // The cap is 0.55 × the second value of getScreenSize(ctx, false) on large screens,
            // and 302 dp otherwise.
            float maxHeight = ScreenUtils2.isLargeScreen(ctx)
                              ? ScreenUtils2.getScreenSize(ctx,
                                               false).second * .55f
                              : ScreenUtils2.dpToPx(ctx, 302.0F);
            if (cardHeight > maxHeight) {
                cardHeight = maxHeight;
                // When capped, width is rebuilt from the capped height times the aspect ratio. For
                // example, a 500 px height with ratio 1.6 gives 800 px.
                cardWidth = maxHeight * ImageAspect.PROMOTION.getAspectRatio(ctx);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The size is applied as a side effect of the offsets pass. outRect is left untouched
        // here.
        setCardSize(view, cardWidth, cardHeight);
    }
}
