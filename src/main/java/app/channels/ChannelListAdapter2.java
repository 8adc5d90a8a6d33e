/*
 * Supplies rows to an animated expandable list where each group header comes from the runtime type
 * of its value and each child row is a Channel. A String value gives a disabled section header, a
 * Category gives an expandable header with an arrow, and any other value gives type 0. setGroups
 * must be called before the list asks for counts, because getGroupCount reads the stored list
 * directly. createChildView binds a channel's name, resolution icon and image, dims channels
 * without PVR in SELECT_PVR mode, and colors the one row whose positions match the selected group
 * and child given to the constructor.
 */
package app.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Category;
import tv.perception.android.model.Channel;
import tv.perception.android.views.AnimatedExpandableListView;

import app.util.ViewUtils;

import com.bumptech.glide.Glide;

public class ChannelListAdapter2 extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * One group record. value picks the header kind, and channels holds the child rows. channels
     * starts as an empty list; if it is set to null, getChildCount reports 0 and getChild returns
     * null.
     */
    public static class ChannelGroup {
        Object value;
        List<Channel> channels = new ArrayList<>();
    }

    private LayoutInflater inflater;
    private ChannelAdapter.DisplayMode displayMode;
    private List<ChannelGroup> groups;

    /**
     * Together with selectedChild this marks the highlighted row by position. Both must be
     * non-null before createChildView changes any row background. For example, group 1 and child 3
     * color only the fourth channel of the second group.
     */
    private Integer selectedGroup;
    private Integer selectedChild;

    public ChannelListAdapter2(
            final Context context,
            final ChannelAdapter.DisplayMode displayMode,
            final Integer selectedGroup,
            final Integer selectedChild
    ) {
        inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
        this.selectedGroup = selectedGroup;
        this.selectedChild = selectedChild;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false, so an id follows its
        // position rather than its channel when the list changes.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {

        // String values map to type 1, Category values to type 2, and anything else to 0.
        // getGroupView hands a type 0 group its convertView back without binding it.
        if (getGroup(groupPosition).value instanceof String) {
            return 1;
        } else if (getGroup(groupPosition).value instanceof Category) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(
            final int groupPosition,
            final boolean isExpanded,
            View convertView,
            final ViewGroup parent
    ) {
        final ChannelGroup channelGroup = getGroup(groupPosition);

        // Section headers are disabled on both the fresh and the recycled path, so they act as
        // labels rather than clickable groups.
        if (getGroupType(groupPosition) == 1) {
            final SectionViewHolder holder;

            if (convertView == null) {
                final View v = inflater.inflate(R.layout.expandable_list_section, parent, false);
                holder = new SectionViewHolder();
                holder.titleView = (TextView)v.findViewById(R.id.sectionTitle);
                v.setTag(holder);
                // A freshly inflated section view is filled in and returned here. The shared code
                // after the if therefore runs only for a recycled section view.
                holder.titleView.setText(channelGroup.value.toString());
                v.setEnabled(false);
                return v;
            } else {
                holder = (SectionViewHolder)convertView.getTag();
            }

            convertView.setEnabled(false);
            holder.titleView.setText(channelGroup.value.toString());
        } else if (getGroupType(groupPosition) == 2) {
            CategoryViewHolder holder;
            View v;
            // A recycled view with no holder tag cannot be rebound as a category row. It is
            // dropped so that a new category row is inflated below.
            if (convertView != null) {
                if (convertView.getTag() == null) {
                    convertView = null;
                }
            }

            if (convertView == null) {
                v = inflater.inflate(R.layout.expandable_list_category_item, parent, false);
                holder = new CategoryViewHolder();
                holder.indicatorImage = (ImageView)v.findViewById(R.id.groupIndicatorImage);
                holder.titleView = (TextView)v.findViewById(R.id.categoryTextView);
                v.setTag(holder);
            } else {
                holder = (CategoryViewHolder)convertView.getTag();
                v = convertView;
            }

            // The arrow shows collapse when the group is expanded and expand when it is collapsed.
            holder.indicatorImage.setImageResource(
                    (isExpanded)
                            ? R.drawable.ic_expand_less_black
                            : R.drawable.ic_expand_more_black
                );
            // The cast holds because getGroupType returns 2 only for Category values.
            holder.titleView.setText(((Category)channelGroup.value).getName());
            v.setEnabled(true);
            return v;
        }

        // This is reached by a recycled section view after it has been rebound, or by a type 0
        // group with whatever convertView was passed in.
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View createChildView(
            final int groupPosition, final int childPosition, final boolean isLastChild,
            final View convertView, final ViewGroup parent
    ) {
        final Channel channel = getChild(groupPosition, childPosition);

        final ChannelViewHolder holder;
        View v;

        if (convertView == null) {
            holder = new ChannelViewHolder();

            v = inflater.inflate(R.layout.expandable_list_item_channel, parent, false);
            holder.nameView = (TextView)v.findViewById(R.id.ChannelText);
            holder.iconView = (ImageView)v.findViewById(R.id.ChannelImage);

            v.setTag(holder);
        } else {
            holder = (ChannelViewHolder)convertView.getTag();
            v = convertView;
        }

        holder.nameView.setText(channel.getNameMedium(false));

        ViewUtils.setResolutionIcon(holder.nameView, channel.getBestStreamResolutionIcon());

        // Glide loads the channel image at the size ViewUtils picks for this context. Loading into
        // the recycled holder.iconView replaces any earlier request still pending on that view.
        Glide.with(parent.getContext())
                .load(channel.getImageUrl(ViewUtils.getImageSize(v.getContext()), false))
                .into(holder.iconView);

        // In SELECT_PVR mode, channels without PVR are drawn at 30% opacity. In the other modes
        // the alpha is left as it is.
        if (this.displayMode == ChannelAdapter.DisplayMode.SELECT_PVR) {
            holder.nameView.setAlpha(channel.isPvrEnabled() ? 1.0f : .3f);
            holder.iconView.setAlpha(!channel.isPvrEnabled() ? .3f : 1.0f);
        }

        // When a selection is set, rows that do not match get the default background back. This
        // matters because a recycled row may still carry the selection color.
        if ((this.selectedGroup != null) && (this.selectedChild != null)) {
            if ((groupPosition == this.selectedGroup) && (childPosition == this.selectedChild)) {
                v.setBackgroundColor(
                        ViewUtils.getColorFromAttr(R.attr.colorBackgroundItemSelection, parent.getContext())
                );
            } else {
                // Use the default selectable background.
                v.setBackgroundResource(
                        ViewUtils.getResourceFromAttr(android.R.attr.selectableItemBackground, parent.getContext())
                );
            }
        }

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A group whose channels list is null counts as having no children.
        if (groups.get(groupPosition).channels != null)
            return groups.get(groupPosition).channels.size();
        return 0;
    }

    @Override
    public Channel getChild(int groupPosition, int childPosition) {
        if (groups.get(groupPosition).channels != null)
            return groups.get(groupPosition).channels.get(childPosition);
        return null;
    }

    @Override
    public ChannelGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Stores the list by reference and does not notify observers. The list view only picks up the
     * change after a notify call.
     */
    public void setGroups(List<ChannelGroup> groups) {
        this.groups = groups;
    }

    private static class SectionViewHolder {
        TextView titleView;
    }

    private static class CategoryViewHolder {
        ImageView indicatorImage;
        TextView titleView;
    }

    private static class ChannelViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
