package app.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.concurrent.TimeUnit;

import app.cards.ItemAdapter;
import app.carousel.ChannelRefreshTask;
import items.ContentItem;
import app.util.GridLayoutUtils;
import app.util.GridLayoutUtils.ImageAspect;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.SectionViews;
import tv.perception.android.widgets.FORecyclerView;

/**
 * Factory class for creating a horizontal list of cards
 */
@Deprecated
public class StackedViewFactory {

    /**
     * Creates a horizontal list of cards in a stackedview, adds it to the parent and returns it.
     * <p>
     * Dimensions of the stack view will be based on the {@see GridLayoutUtils.ImageAspect} and number of items
     * to be displayed.
     *
     * @param context     the activity context
     * @param nColumns    the number of items to be horizontally displayed
     * @param sectionId   the string id of the stackedview
     * @param parent      the container of stackedview
     * @param title       the header of the stackedview
     * @param adapter     corresponding adapter for the stackedview
     * @param paddingLeft the padding left for the current stackedview
     * @param showDivider whether to show the divider after the stackedview
     *
     * @return the new stack view, or null if parent is null.
     */

    @Deprecated
    public static ViewGroup createStackedView(Context context,
                                              int nColumns,
                                              String sectionId,
                                              ViewGroup parent,
                                              String title,
                                              ItemAdapter<ContentItem> adapter,
                                              @Nullable
                                              Integer paddingLeft,
                                              boolean showDivider) {
        if (parent == null) {
            return null;
        }

        // Inflated without a root, so the root's layout_* attributes are dropped. parent.addView
        // at the end gives it default layout params.
        final ViewGroup stackedLayout = (ViewGroup) LayoutInflater.from(context)
                                                                  .inflate(R.layout.stacked_view_item_container,
                                                                           null);
        int paddingStart = paddingLeft != null ? paddingLeft : 0;
        // End padding always mirrors the start padding.
        int paddingEnd = paddingStart;

        if (title != null && !title.isEmpty()) {
            final View hV = SectionViews.createHeader(2,
                                               context,
                                               false,
                                               null,
                                               stackedLayout,
                                               title);
            // customize header layout
            if (paddingLeft != null) {
                // Only the left padding is replaced with paddingLeft.
                hV.setPadding(paddingLeft,
                              hV.getPaddingTop(),
                              hV.getPaddingRight(),
                              hV.getPaddingBottom());
            }

            stackedLayout.addView(hV);
        }

        final FORecyclerView recyclerView = new FORecyclerView(context);

        recyclerView.setTag(sectionId);

        // Clipping is off on both the container and the list. Cards can then draw beyond their
        // bounds and scroll through the padding area instead of being cut at it.
        stackedLayout.setClipToPadding(false);
        stackedLayout.setClipChildren(false);

        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);

        recyclerView.setClickable(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Relative padding, so start and end follow the layout direction.
        recyclerView.setPaddingRelative(paddingStart,
                                        context.getResources().getDimensionPixelSize(R.dimen.space_element),
                                        paddingEnd,
                                        0);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // RECOMMENDATION cards with gridIndex 4, giving 5.2 title offsets of extra height. The row
        // dimension is used as edge padding only when no explicit padding was given; otherwise 0
        // is passed.
        recyclerView
                .addItemDecoration(new CardSizeDecoration(context,
                                          nColumns,
                                          ImageAspect.RECOMMENDATION,
                                          paddingStart == 0 ? R.dimen.space_content_row : 0,
                                          paddingEnd == 0 ? R.dimen.space_content_row : 0,
                                          R.dimen.grid_item_spacing,
                                          4));
        recyclerView
                .addItemDecoration(new EdgeSpacingDecoration(context.getResources()
                                                    .getDimensionPixelSize(R.dimen.grid_item_spacing)));
        stackedLayout.setTag(GridLayoutUtils.createStartLayoutWithOffset(recyclerView, 0));

        recyclerView.setAdapter(adapter);
        stackedLayout.addView(recyclerView);

        if (showDivider) {
            // customize divider layout
            final View divider = LayoutInflater.from(context).inflate(R.layout.divider, stackedLayout, false);
            divider.setId(R.id.divider);

            // Inflating against stackedLayout without attaching gives the divider layout params
            // generated by that container. The cast needs them to be MarginLayoutParams.
            ViewGroup.MarginLayoutParams indicatorLayoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            // Both horizontal margins equal the start padding, matching the list's inset.
            indicatorLayoutParams.leftMargin = indicatorLayoutParams.rightMargin = 0 + paddingStart;
            indicatorLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_list);

            stackedLayout.addView(divider);
        }

        final long period = TimeUnit.MINUTES.toMillis(1);
        // The first run comes one minute (60 000 ms) after creation. The same period is handed to
        // the task.
        recyclerView.postDelayed(new ChannelRefreshTask(recyclerView, period), period);

        // The container is added to parent only after the header, list and divider are assembled.
        parent.addView(stackedLayout);

        return stackedLayout;
    }

}
