package tv.perception.android.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;

/**
 * The rows of profile lists: a header, and per profile its name, a lock when it is locked and an
 * optional action button.
 */
public class ProfileViews {

    /**
     * The tag of a profile row; position is the index the row was made for.
     */
    public static class ProfileHolder {
        public int position;
        TextView name;
        ImageView lock;
        ImageView action;
    }

    private ProfileViews() {
    }

    public static View createHeader(Context context, View convertView, ViewGroup parent, String title) {
        return SectionViews.createHeader(2, context, false, convertView, parent, title);
    }

    public static View createProfileView(Profile profile, int position, Context context, View convertView, ViewGroup parent) {
        return createProfileView(profile, position, context, convertView, parent, false, false, null);
    }

    /**
     * @param large          larger text, for a screen of its own
     * @param showAction     whether the row ends in a button for actionListener
     * @param actionListener told of the button (id Icon1, the edit icon); the button's tag is the profile
     */
    public static View createProfileView(Profile profile, int position, Context context, View convertView, ViewGroup parent,
                                         boolean large, boolean showAction, View.OnClickListener actionListener) {
        ProfileHolder holder;
        View row;
        if (convertView != null && convertView.getTag() instanceof ProfileHolder) {
            row = convertView;
            holder = (ProfileHolder) convertView.getTag();
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setMinimumHeight(RowViews.dp(context, 56));
            int pad = RowViews.dp(context, 16);
            layout.setPadding(pad, 0, pad, 0);
            holder = new ProfileHolder();
            holder.name = new FormattedTextView(context);
            holder.lock = new ImageView(context);
            holder.lock.setImageResource(R.drawable.ic_lock_white_24dp);
            holder.action = new ImageView(context);
            holder.action.setImageResource(R.drawable.ic_edit_white_24dp);
            holder.action.setId(R.id.Icon1);
            layout.addView(holder.name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.addView(holder.lock);
            layout.addView(holder.action);
            if (parent instanceof AbsListView) {
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            layout.setTag(holder);
            row = layout;
        }
        holder.position = position;
        holder.name.setText(profile.getName());
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, large ? 20 : 16);
        holder.lock.setVisibility(profile.isLocked() ? View.VISIBLE : View.GONE);
        holder.action.setVisibility(showAction ? View.VISIBLE : View.GONE);
        holder.action.setTag(profile);
        holder.action.setOnClickListener(showAction ? actionListener : null);
        return row;
    }
}
