/*
 * Exercises list components outside their screens: a picker dialog that reports back to the
 * fragment that created it, a paged content row that asks for more items as its end is bound, and
 * the card each content kind gets in a home row. The rows are driven by creating and binding view
 * holders by hand in a detached RecyclerView, with content fetched from the backend through
 * ApiClient.
 */
package testing.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.BaseContentAdapter;
import app.cards.AdapterFactory;
import dialogs.DialogTypes;
import dialogs.PickerDialog;
import items.ContentItem;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.net.ApiClient;

/** Picking an item, paged rows and the cards of each content kind. */
public class ListsTest extends RulesTest {

    /** A screen that opens a picker, as the guide's day picker or the language settings do. */
    public static class Creator extends Fragment implements PickerDialog.PickerListener {
        /**
         * Holds each pick as the item followed by its position.
         */
        final List<Object> picked = new ArrayList<>();

        @Override
        public void onItemAction(Object item, int position) {
            picked.add(item);
            picked.add(position);
        }
    }

    @Test
    public void pickerHandsThePickedItemAndItsPlaceToItsCreator() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Creator creator = new Creator();
        activity.getSupportFragmentManager().beginTransaction().add(creator, "creator").commitNow();
        PickerDialog picker = PickerDialog.newInstance("Day", DialogTypes.DialogType.DATES_LIST,
                new ArrayList<>(Arrays.asList("Today", "Tomorrow", "Saturday")), -1, 0, 2, creator);
        picker.show(activity.getSupportFragmentManager(), "picker");
        idle();
        ListView list = ((AlertDialog) picker.getDialog()).getListView();
        // Of the three labels, the dialog lists two rows. Clicking row 1 below reports Saturday
        // with position 2, which is its index in the list passed in.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertEquals(Arrays.asList("Saturday", 2), creator.picked);
        // After a pick, the dialog is gone or no longer showing.
        assertTrue(picker.getDialog() == null || !picker.getDialog().isShowing());
    }

    /**
     * A RecyclerView that is never attached to a window; it serves only as the parent for the view
     * holders the adapter creates.
     */
    private static RecyclerView list() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        return list;
    }

    private static List<ContentItem> films() {
        return new ArrayList<>(ApiClient.getVodContent(Arrays.asList(201, 202, 203, 204, 205)).getContents());
    }

    @Test
    public void pagedRowAsksOncePerPageUntilAllAreLoaded() {
        List<ContentItem> films = films();
        List<Integer> asked = new ArrayList<>();
        // The row starts with 4 of the 5 films. The callback records each request as its three
        // arguments; the asserts below see the first as 11, the count already loaded as the second
        // and 10 as the third.
        BaseContentAdapter row = new BaseContentAdapter(new ArrayList<>(films.subList(0, 4)), 11, 10, 0, "New films",
                AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.VOD_CATEGORY, null),
                (id, from, total) -> asked.addAll(Arrays.asList((Integer) id, from, total)));
        RecyclerView parent = list();
        RecyclerView.ViewHolder holder = row.createViewHolder(parent, row.getItemViewType(0));
        // Each round binds every position, so that binding near the end can ask for a page, and
        // then adds that page.
        for (int page = 0; page < 3; page++) {
            for (int i = 0; i < row.getItemCount(); i++) {
                row.bindViewHolder(holder, i);
            }
            // Adds at most 4 items and never goes past 10. Round one goes from 4 to 8, round two
            // adds min(4, 2) = 2 to reach 10, and round three adds none.
            row.addItems(films.subList(0, Math.min(4, 10 - row.getItemCount())));
        }
        assertEquals(10, row.getItemCount());
        // There are only two requests, from 4 and from 8; at 10 items, equal to the total, binding
        // asks for no more.
        assertEquals(Arrays.asList(11, 4, 10, 11, 8, 10), asked);
    }

    @Test
    public void eachContentKindGetsACardThatHandsItsItemOn() {
        // Recordings, albums and channels are fetched within a session on profile 1.
        login(1);
        List<ContentItem> items = new ArrayList<>(films().subList(0, 1));
        PvrRecording recording = ApiClient.listRecentRecordings(100, 100).getRecordings().get(0);
        PvrAlbum album = ApiClient.listAlbums(null).getAlbums().get(0);
        items.add(recording);
        items.add(album);
        items.add(ApiClient.getAllChannels(app.ui.favorites.ChannelType.TV, 0).getChannels().get(0));
        List<Object> clicked = new ArrayList<>();
        BaseContentAdapter row = new BaseContentAdapter(items, 0, items.size(), 0, "Home",
                AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.HOME, (position, item, view) -> clicked.add(item)), null);
        RecyclerView parent = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // A new holder for each position, because the view type is asked for each item's kind.
            RecyclerView.ViewHolder holder = row.createViewHolder(parent, row.getItemViewType(i));
            row.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.Title)).getText().toString());
            holder.itemView.performClick();
        }
        // The click listener got every item, in order, from that item's own card.
        assertEquals(items, clicked);
        // Only the first three titles are compared.
        assertEquals(Arrays.asList(((VodContent) items.get(0)).getName(), recording.getName(), album.getName()), titles.subList(0, 3));
    }
}
