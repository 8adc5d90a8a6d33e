/*
 * Binds a list of DayItem entries to date rows, each showing the short weekday name ("EEE") and
 * two-digit day of month ("dd") of the item's timestamp. Two positions drive the styling:
 * selectedPosition renders bold, and currentPosition uses the colorPrimary theme color while other
 * rows use normal weight and colorFontSecondaryOnBackground. Rows are recycled through a view
 * holder stored as each row's tag.
 */
package epg.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.DayItem;
import app.util.DateFormatter;
import app.util.ViewUtils;

import tv.perception.android.elshasha.R;

public class EpgDateAdapter extends BaseAdapter {
  private ArrayList<Object> items;
  /**
   * -1 means no row matches, since adapter positions start at 0.
   */
  private int selectedPosition;
  private int currentPosition;

  /**
   * Caches the two text views so recycled rows skip findViewById; getView stores it as the row's
   * tag.
   */
  private static class DateViewHolder {
    private final TextView dayNameView;
    private final TextView dateNumView;

    public DateViewHolder(View view) {
      dateNumView = (TextView)view.findViewById(R.id.text_date_num);
      dayNameView = (TextView)view.findViewById(R.id.text_day_name);
    }

    public static View inflateItem(Context ctx, ViewGroup parent) {
      return LayoutInflater.from(ctx).inflate(R.layout.list_item_epg_date_scroll, parent, false);
    }
  }

  public EpgDateAdapter(ArrayList<Object> items) {
    this.items = items;
    selectedPosition = -1;
    currentPosition = -1;
  }

  /**
   * Both weights are set on every bind because a recycled row keeps the style of whatever position
   * it last showed.
   */
  private void applyDateStyle(TextView dateView, int pos) {
    dateView.setTypeface(null, (selectedPosition == pos) ? Typeface.BOLD : Typeface.NORMAL);
  }

  /**
   * Sets a color in both cases for the same reason: recycled rows must lose a previous
   * colorPrimary.
   */
  private void applyTextColor(TextView view, int pos) {
    view.setTextColor(ViewUtils.resolveAttrColor(
      (currentPosition == pos) ? R.attr.colorPrimary : R.attr.colorFontSecondaryOnBackground,
      view.getContext()));
  }

  /**
   * Returns the adapter's own list reference, so edits made through it show only after
   * notifyDataSetChanged.
   */
  public ArrayList<Object> getItems() {
    return items;
  }

  /**
   * Does not refresh rows; the new bold row appears only once the adapter redraws, e.g. after
   * notifyDataSetChanged.
   */
  public void setSelectedPosition(int position) {
    selectedPosition = position;
  }

  public void setCurrentPosition(int position) {
    currentPosition = position;
  }

  public void setItems(ArrayList<Object> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list counts as empty.
    return (items != null) ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return (items != null) ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id is not tied to a given day across setItems calls.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Context ctx = parent.getContext();
    if (convertView == null) {
      convertView = DateViewHolder.inflateItem(ctx, parent);
      convertView.setTag(new DateViewHolder(convertView));
    }

    DateViewHolder holder = (DateViewHolder)convertView.getTag();
    // Every element must be a DayItem; any other type fails this cast.
    DayItem item = ((DayItem)getItem(position));
    holder.dayNameView.setText(DateFormatter.format(ctx, "EEE", item.getTimestamp()));
    holder.dateNumView.setText(DateFormatter.format(ctx, "dd", item.getTimestamp()));

    applyDateStyle(holder.dayNameView, position);
    applyDateStyle(holder.dateNumView, position);

    applyTextColor(holder.dayNameView, position);
    applyTextColor(holder.dateNumView, position);

    return convertView;
  }
}
