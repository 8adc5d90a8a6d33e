/*
 * Shows Profile objects in a spinner, inflating the same row layout for the closed spinner and for
 * its drop-down list. Each row shows the profile name and a lock icon that appears only for locked
 * profiles. The two view methods differ only in the row height and horizontal padding they apply
 * when a row is first inflated; recycled rows reuse the ViewHolder stored in their tag.
 */
package app.profiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;

import app.util.ViewUtils;

public class ProfileAdapter extends ArrayAdapter<Profile> {

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }

    public ProfileAdapter(Context context, ArrayList<Profile> data) {
        super(context, R.layout.list_item_profile_spinner, data);
    }

    @NonNull
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_profile_spinner, parent, false);
            // Height and padding are set only on fresh inflation; a recycled row keeps the values
            // it got then.
            convertView.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.cell_height);
            convertView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.space_list), 0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.space_list), 0);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.Text);
            viewHolder.iconView = convertView.findViewById(R.id.Icon);
            // Tinting is applied once per inflated row, not on each bind.
            ViewUtils.tintIcon(viewHolder.iconView, true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(getItem(position).getName());
        // Both branches set visibility, because a recycled row may still show the lock of the
        // locked profile it displayed before.
        if (getItem(position).isLocked()) {
            viewHolder.iconView.setImageResource(R.drawable.ic_list_lock_light);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_profile_spinner, parent, false);
            // Compact sizing for the closed spinner: spinner_cell_height and space_element here,
            // against cell_height and space_list in the drop-down.
            convertView.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.spinner_cell_height);
            convertView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.space_element), 0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.space_element), 0);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.Text);
            viewHolder.iconView = convertView.findViewById(R.id.Icon);
            ViewUtils.tintIcon(viewHolder.iconView, true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(getItem(position).getName());
        if (getItem(position).isLocked()) {
            viewHolder.iconView.setImageResource(R.drawable.ic_list_lock_light);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
