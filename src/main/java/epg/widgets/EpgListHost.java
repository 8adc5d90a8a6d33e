/*
 * Contract for the screen holding the EPG list; EpgExpandAnimator uses getListView, getItemView
 * and onItemCollapsed.
 */
package epg.widgets;

import android.widget.ListView;

import analytics.AnalyticsEvent;

import tv.perception.android.epg.EpgItemView;
import tv.perception.android.model.Epg;

public interface EpgListHost {
  void onItemCollapsed();
  void setItemListener(AnalyticsEvent listener);
  Epg getEpg();
  ListView getListView();
  EpgItemView getItemView(int position);
}
