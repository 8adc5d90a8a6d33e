/*
 * Inflates or binds the device management screen, whose root is a RelativeLayout, and holds typed
 * references to its add button, device list, empty-state layout, swipe-refresh container and a
 * frame layout. inflate builds the tree from R.layout.device_management_fragment and hands the
 * root to bind. bind looks up each child by id in a fixed order and either returns a fully
 * populated binding or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tv.perception.android.elshasha.R;

public final class DeviceManagementFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addDeviceButton;

  @NonNull
  public final RecyclerView devicesList;

  @NonNull
  public final LinearLayout noDevicesLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final FrameLayout testLayout;

  private DeviceManagementFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addDeviceButton, @NonNull RecyclerView devicesList,
      @NonNull LinearLayout noDevicesLayout, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull FrameLayout testLayout) {
    this.rootView = rootView;
    this.addDeviceButton = addDeviceButton;
    this.devicesList = devicesList;
    this.noDevicesLayout = noDevicesLayout;
    this.swipeRefresh = swipeRefresh;
    this.testLayout = testLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceManagementFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies layout params. Attaching is done
    // by hand below, before bind runs, so a root that then fails binding stays attached to parent.
    View root = inflater.inflate(R.layout.device_management_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceManagementFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first null. id tracks the current lookup, so
    // if addDeviceButton is found but devicesList is not, the message is built from
    // R.id.devicesList.
    missingId: {
      id = R.id.addDeviceButton;
      FloatingActionButton addDeviceButton = ViewBindings.findChildViewById(rootView, R.id.addDeviceButton);
      if (addDeviceButton == null) {
        break missingId;
      }

      id = R.id.devicesList;
      RecyclerView devicesList = ViewBindings.findChildViewById(rootView, R.id.devicesList);
      if (devicesList == null) {
        break missingId;
      }

      id = R.id.noDevicesLayout;
      LinearLayout noDevicesLayout = ViewBindings.findChildViewById(rootView, R.id.noDevicesLayout);
      if (noDevicesLayout == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, R.id.swipeRefresh);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The field is named testLayout, but the view it holds has the id test.
      id = R.id.test;
      FrameLayout testLayout = ViewBindings.findChildViewById(rootView, R.id.test);
      if (testLayout == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of any other type throws ClassCastException
      // even when all five children were found.
      return new DeviceManagementFragmentBinding((RelativeLayout) rootView, addDeviceButton,
          devicesList, noDevicesLayout, swipeRefresh, testLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
