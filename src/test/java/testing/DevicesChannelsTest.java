/*
 * Covers settings screens for a logged-in user: the device list, the TV channel editor and the API
 * server dialog. Each test opens a settings row, awaits its screen and acts on the screen's views.
 * It then polls the backend's JSON state or the app settings until the change shows. Helpers
 * replace gestures and a scanner that cannot run here: holder waits for a laid-out row, and swipe
 * calls the list's ItemTouchHelper callback directly through reflection. barcode wraps a proxy
 * that supplies only a raw value.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.barcode.BarcodeScanFragment;
import app.channels2.ChannelEditFragment;
import app.devices.AddDeviceDialog;
import app.devices.DevicesFragment;
import app.devices.RenameDeviceDialog;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.settings.ChannelRepository;
import app.settings2.ProfileListFragment.ItemType;
import app.ui.settings.AboutFragment;
import dialogs.MessageDialog;
import stubs.Backend;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.clients.mobile.android.Harrow;

/** Jobs 38, 39 and 4: devices renamed, removed and scanned; the channel editor saves; the API server is chosen. */
public class DevicesChannelsTest extends LoginTestSupport {

    /** Job 38: a tap renames a device, a swipe removes it, a scanned code authorises a TV (the camera is missing: the scan screen asks for it, its handler gets the code). */
    @Test
    public void renameRemoveAndScanDevices() throws Exception {
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.MY_DEVICES);
        View page = await(home, DevicesFragment.class).requireView();
        RecyclerView list = page.findViewById(R.id.devicesList);
        // The devices node is read once; the waits below poll this same node for the rename and
        // the removal.
        JsonNode devices = backend.getState().get("devices");
        // The adapter holds one row besides the devices, so the first device is at position 1, and
        // one device later gives a count of 2.
        assertTrue(holder(list, 1).itemView.performClick());
        RenameDeviceDialog rename = await(home, RenameDeviceDialog.class);
        views(rename.requireDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Bedroom box");
        ((AlertDialog) rename.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name shows only after the dialog's positive button has sent it to the backend.
        assertTrue(waitFor(() -> devices.get(0).get("name").asText().equals("Bedroom box")));
        swipe(list, holder(list, 1));
        // Removing the only device must both empty the backend list and show the empty-state
        // layout.
        assertTrue(waitFor(() -> devices.size() == 0 && page.findViewById(R.id.noDevicesLayout).getVisibility() == View.VISIBLE));

        // With a camera reported, adding a device opens the scan screen, which asks for the CAMERA
        // permission checked below.
        Shadows.shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertTrue(page.findViewById(R.id.addDeviceButton).performClick());
        AddDeviceDialog add = await(home, AddDeviceDialog.class);
        await(home, BarcodeScanFragment.class);
        assertTrue(Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));
        // The permission is never granted, so the scan result is handed straight to the dialog's
        // handler with a code the backend issues for a named smart TV.
        add.onBarcodeScanned(barcode(backend.issueDeviceCode("Kitchen TV", "SMART_TV")));
        assertTrue(waitFor(() -> devices.size() == 1 && list.getAdapter().getItemCount() == 2));
        // A successful scan closes the add dialog.
        assertTrue(waitFor(() -> shown(home, AddDeviceDialog.class) == null));
    }

    /** Job 39: the TV channel editor lists the channels; a moved and a skipped channel are saved when leaving asks to. */
    @Test
    public void channelOrderAndSkipSaved() {
        Harrow home = loggedIn();
        openSettingsRow(home, ItemType.MANAGE_TV_CHANNELS);
        View page = await(home, ChannelEditFragment.class).requireView();
        ListView list = views(page, ListView.class).get(0);
        // Rows are read only once the adapter holds 12 channels.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12));
        // first and second are the ids of the first two channels before the edit, used to check
        // the move and the skip.
        int first = ChannelRepository.getChannels().get(0).getId(), second = ChannelRepository.getChannels().get(1).getId();
        View row = list.getAdapter().getView(0, null, list);
        // As the assertions below show, the row's second CheckBox marks the channel skipped and
        // its second ImageButton moves it down one place.
        views(row, CheckBox.class).get(1).setChecked(true);
        views(row, ImageButton.class).get(1).performClick();
        // Leaving the editor with unsaved changes raises a confirmation dialog, and its positive
        // button saves them.
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved profile lists the second channel first in the TV order and lists the first
        // channel as skipped.
        JsonNode profile = backend.getState().get("profiles").get(0);
        assertTrue(waitFor(() -> profile.path("channelsOrder").path("TV").path(0).asInt() == second
                && profile.path("skippedChannels").path("TV").path(0).asInt() == first));
        // The app's own channel list must also show the first channel moved to index 1 and
        // skipped.
        assertTrue(waitFor(() -> ChannelRepository.getChannels().get(1).getId() == first && ChannelRepository.getChannels().get(1).isSkipped()));
        assertTrue(waitFor(() -> shown(home, ChannelEditFragment.class) == null));
    }

    /** Job 4: a long press on About's version opens the server dialog: the built-in server and "Other"; a typed address is stored and the app starts again on it. */
    @Test
    public void chooseApiServer() throws Exception {
        // A second Backend whose config turns channel sorting off; seeing the flag flip proves the
        // app took its config from the new address.
        Backend other = new Backend();
        String url = other.start(0);
        ((ObjectNode) other.getState().get("config")).put("channelSortEnabled", false);
        try {
            Harrow home = loggedIn();
            // The first backend leaves channel sorting on, which gives the contrast for the final
            // check.
            assertTrue(AppConfig.isChannelSortEnabled());
            openSettingsRow(home, ItemType.ABOUT);
            assertTrue(await(home, AboutFragment.class).requireView().findViewById(R.id.version).performLongClick());
            MessageDialog dialog = await(home, MessageDialog.class);
            View root = dialog.requireDialog().getWindow().getDecorView();
            EditText field = root.findViewById(R.id.editText);
            RadioButton builtIn = views(root, RadioButton.class).get(0), custom = views(root, RadioButton.class).get(1);
            assertEquals(App.getServerUrl(), builtIn.getText().toString());
            // AppTest has already stored a custom URL, so the dialog opens on the custom option
            // with the field showing that URL.
            assertTrue(custom.isChecked() && field.getVisibility() == View.VISIBLE);
            assertEquals(AppSettings.getCustomUrl(), field.getText().toString());
            // Picking the built-in server hides the field; picking custom again shows it, so the
            // new address can be typed.
            builtIn.setChecked(true);
            assertEquals(View.GONE, field.getVisibility());
            custom.setChecked(true);
            field.setText(url);
            ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(url, AppSettings.getCustomUrl());
            assertTrue(waitFor(() -> !AppConfig.isChannelSortEnabled()));
        } finally {
            // The second backend is stopped even when an assertion fails, so it does not outlive
            // the test.
            other.stop();
        }
    }

    /** The row holder at an adapter position once the list has laid it out. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Each poll also idles the main looper for 20 ms so the list can lay out; the holder stays
        // null until the row has been laid out.
        assertTrue(waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return list.findViewHolderForAdapterPosition(position) != null;
        }));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** What a finished swipe on the row hands to the list's swipe handler. */
    private static void swipe(RecyclerView list, RecyclerView.ViewHolder row) throws Exception {
        // The cast expects the ItemTouchHelper to be the list's first item decoration. Its private
        // mCallback is read by reflection and told the row was swiped left, as a finished gesture
        // would.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(row, ItemTouchHelper.LEFT);
    }

    /** A barcode as the scanner reports it, carrying the given text. */
    private static Barcode barcode(String value) {
        // The proxy answers getRawValue with the given text, any int-returning method with 0, and
        // every other method with null.
        return new Barcode((BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(), new Class<?>[]{BarcodeSource.class},
                (proxy, method, args) -> method.getName().equals("getRawValue") ? value : method.getReturnType() == int.class ? 0 : null));
    }
}
