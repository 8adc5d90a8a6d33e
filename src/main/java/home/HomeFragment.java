/*
 * Shows the home screen as a vertical list of category rows filled by a CategoryLoader, which
 * answers through the CategoryCallbacks methods such as onCategoryUpdated, onCategoryRefresh,
 * onRootResponse, onLoading and onError. A category can carry a refresh interval and a refresh
 * timestamp. scheduleCategoryRefresh posts one delayed task per category on intervalHandler or
 * timestampHandler, tagged with the category id, so rescheduling replaces the earlier task.
 * Refreshes that come due in background are queued and replayed on resume. EventBus events
 * received between onStart and onStop trigger either a single-row reload or a full reload, and
 * saveCategories caches the rows on pause and on state save.
 */
package home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.carousel.CategoryAdapter;

import categories.CategoryCallbacks;
import categories.CategoryLoader;
import categories.CategoryRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import items.ContentItem;

import paging.LoadMoreListener;

import org.greenrobot.eventbus.ThreadMode;

import toolbars.MenuAction;
import toolbars.ToolbarCallbacks;
import toolbars.ToolbarHelper;

import dialogs.MessageDialog;

import app.mycontent.MyContentFragment;
import app.mycontent.MyContentManager;
import app.home.HomeContentFragment;
import content.ContentFragment;
import app.settings.UserSession;
import app.util.GridLayoutUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ViewUtils;
import app.BaseFragment;
import app.HomeActivity;
import app.RestrictedActivity;
import events.RestrictedEvent;
import events.ContentEvent;
import types.CategoryType;
import types.ContentsType;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.net.ApiException;
import tv.perception.android.restrictions.RestrictedService;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;

/**
 * Home screen of content category rows. Rows come from a CategoryLoader, are cached in
 * App.getBundleBus() under TAG, and get per-category refresh timers that are set in onResume and
 * cancelled in onPause.
 */
public class HomeFragment extends BaseFragment implements CategoryCallbacks, LoadMoreListener, ContentFragment, CategoryAdapter.SeeAllListener {

    /**
     * Also the key of the cached Bundle in App.getBundleBus(), so it must stay unique among that
     * cache's users.
     */
    public static final String TAG = "cg.e";
    /**
     * True while a delayed showRefreshIndicator is posted, so updateRefreshIndicator never posts a
     * second one.
     */
    private boolean refreshScheduled = false;
    /**
     * Bound to the looper of the creating thread and used only to defer clearing the screen after
     * onRootResponse.
     */
    private final Handler rootHandler = new Handler(Looper.myLooper());
    /**
     * Carries only the delayed indicator show, so clearing it with a null token cancels nothing
     * else.
     */
    private final Handler refreshHandler = new Handler(Looper.myLooper());
    /**
     * Ids of categories that currently have a task on intervalHandler. Each stored id object is
     * also the message token of its task, so the task can be removed by id.
     */
    private final List<Object> intervalCategoryIds = new ArrayList<>();
    /**
     * Same bookkeeping as intervalCategoryIds, but for the tasks on timestampHandler.
     */
    private final List<Object> timestampCategoryIds = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Both are created in onViewCreated and are null before it.
     */
    private CategoryAdapter adapter; private LinearLayoutManager layoutManager;
    /**
     * Mirrors the last onLoading value; saveCategories skips caching while it is true, so a
     * half-loaded list is never stored.
     */
    private boolean loading;
    /**
     * Categories whose refresh came due while isInBackground() was true; replayed in onResume. Null
     * after onDestroy.
     */
    private List<ApiContentCategory> pendingCategories;
    /**
     * The two refresh handlers use the default Handler constructor, which binds them to the
     * current thread's looper. All four fields are created in onCreate, and onDestroy nulls the
     * handlers and the loader.
     */
    private Handler intervalHandler; private Handler timestampHandler; private CategoryLoader categoryLoader; private ToolbarHelper<MenuAction> toolbarHelper;

    /**
     * Pull-to-refresh goes through onRefreshRequested to a full reload.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::onRefreshRequested;

		public HomeFragment() { }

		public static HomeFragment newInstance() {
        return new HomeFragment();
    }

		/**
		 * Needs intervalHandler and timestampHandler, so it may only run between onCreate and onDestroy.
		 * Cancels every scheduled refresh before emptying the adapter.
		 */
		private void clearHomeScreen() {
        Logger.log("[HOME] clearHomeScreen()");

        // A null token removes every posted refresh task, whatever category id it carries.
        intervalHandler.removeCallbacksAndMessages(null);
        timestampHandler.removeCallbacksAndMessages(null);

        // Emptied along with the handlers, so the lists only ever name ids that still have a
        // posted task.
        intervalCategoryIds.clear();
        timestampCategoryIds.clear();

        // adapter is null until onViewCreated runs.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Each call makes a new Runnable, so tasks are told apart by their category-id token rather
     * than by the Runnable.
     */
    private Runnable createRefreshTask(ApiContentCategory category) {
        return () -> refreshCategory(category);
    }

    /**
     * Runs from a handler message. A null categoryLoader means onDestroy has run, so nothing is touched.
     * In background the category is queued instead of loaded, so the refresh isn't lost.
     */
    private void refreshCategory(ApiContentCategory category) {
        if (categoryLoader == null) return;
        if (!isInBackground()) {
            Logger.log("[HOME][REFRESH] refresh category");
            // A last-watched row, if present, is redrawn first; a negative position means there is
            // no such row.
            int lastWatchedCategoryIndex = adapter.findPositionByType(CategoryType.LAST_WATCHED);
            if (lastWatchedCategoryIndex >= 0) refreshAdapterItem(lastWatchedCategoryIndex);
            // Marks the reload as REFRESH so that onCategoryUpdated replaces the row's contents,
            // and asks for errors on this background reload to be ignored.
            category.setRequestAction(CategoryRequest.ContentRequestAction.REFRESH);
            category.setIgnoreError(true);
            categoryLoader.loadCategory(category);
            // Removes the first queued entry for this category, if there is one, since it is now
            // being loaded.
            pendingCategories.remove(category);
        } else {
            Logger.log("[HOME][REFRESH] adding to pending categories");
            pendingCategories.add(category);
        }
    }

    /**
     * Records the pull in analytics, then reloads everything the same way a retry with id 0 and no
     * extras does.
     */
    private void onRefreshRequested() {
        Logger.log("[HOME][REFRESH] onRefreshListener()");
        App.trackPullToRefresh(R.string.GaActionRefreshHomeScreen);
        setupContent(0, null);
    }

    /**
     * Runs later on rootHandler, so getContext() is checked when the posted task runs, not when the
     * response arrived.
     */
    private void clearIfAttached() {
        if (getContext() != null) {
            clearHomeScreen();
        }
    }

    /**
     * Runs 300 ms after a load starts. It clears refreshScheduled first so that a later load can
     * schedule the indicator again.
     */
    private void showRefreshIndicator() {
        refreshScheduled = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void refreshAdapterItem(int position) {
        Logger.log("[HOME][LIFECYCLE] refreshAdapter()");
        if (adapter != null) adapter.notifyItemChanged(position);
    }

    private void saveCategories() {

        // Skipped while a load is running and before the adapter exists.
        if (loading) return;
        if (adapter == null) return;

        CategoryAdapter homeCategoryAdapter = adapter;
        if (homeCategoryAdapter != null) {
            // The ArrayList copy holds the adapter's own category objects. The loop below gives
            // each of them a fresh ArrayList of its contents, and the index count keeps the two
            // lists aligned.
            List<ApiContentCategory> categoriesCopy = new ArrayList<>(adapter.getCategories());
            if (!categoriesCopy.isEmpty()) {

                // cache a copy of the loaded categories and their contents
                Bundle bundle = new Bundle();

                int count = 0;
                for (ApiContentCategory category : adapter.getCategories()) {
                    List<ContentItem> localContentCopy = category.getResponseData();
                    // Null or empty content lists are left unchanged.
                    if (localContentCopy != null && !localContentCopy.isEmpty()) {
                        categoriesCopy.get(count).setResponseData(new ArrayList<>(localContentCopy));
                    }
                    count++;
                }

                // The cast holds because categoriesCopy was built as an ArrayList, and
                // onViewCreated reads it back under the same key.
                bundle.putSerializable("adapter_data_categories_content_tag", (ArrayList<ApiContentCategory>) categoriesCopy);
                // Replaces any bundle cached earlier under TAG.
                App.getBundleBus().put(TAG, bundle);
            }
        }
    }

    /**
     * The indicator shows only if loading lasts 300 ms, so quick loads don't flash it;
     * refreshScheduled keeps a single pending show. When loading ends, any pending show is cancelled
     * and the indicator hidden.
     */
    private void updateRefreshIndicator(boolean loading) {
        if (swipeRefreshLayout != null) {
            if (loading) {
                // Example: a load that starts at 0 ms and ends at 200 ms has its post cancelled
                // before it runs, so the indicator never appears. A load that ends at 500 ms shows
                // the indicator from 300 ms to 500 ms.
                if (!swipeRefreshLayout.isRefreshing() && !refreshScheduled) {
                    refreshScheduled = true;
                    refreshHandler.postDelayed(this::showRefreshIndicator, 300);
                }
            }
            else {
                refreshScheduled = false;
                // With a null token, every pending show on refreshHandler is dropped.
                refreshHandler.removeCallbacksAndMessages(null);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void scheduleCategoryRefresh(ApiContentCategory category) {
        // The token later removed is the object stored in the id list, which is the same instance
        // that was given to postDelayed.
        Integer categoryId = category.getCategoryId();
        long at = category.getRefreshAtTimestamp();
        long in = category.getRefreshInterval();

        // A positive interval in milliseconds posts one refresh that many milliseconds from now,
        // first removing any earlier interval task for this id. Example: an interval of 60000
        // posts a refresh one minute out.
        if (in > 0) {
            int index = intervalCategoryIds.indexOf(categoryId);
            if (index >= 0) {
                intervalHandler.removeCallbacksAndMessages(intervalCategoryIds.remove(index));
            }
            intervalCategoryIds.add(categoryId);
            HandlerCompat.postDelayed(intervalHandler, createRefreshTask(category), categoryId, in);
        }


        // Only a timestamp still in the future is scheduled, with a delay of at minus the current
        // time. For example, at equal to now plus 5000 gives a 5 s delay, while zero or past
        // timestamps are ignored.
        if (at > 0 && at > System.currentTimeMillis()) {
            int index = timestampCategoryIds.indexOf(categoryId);
            if (index >= 0) {
                timestampHandler.removeCallbacksAndMessages(timestampCategoryIds.remove(index));
            }
            timestampCategoryIds.add(categoryId);
            HandlerCompat.postDelayed(timestampHandler, createRefreshTask(category), categoryId, at - System.currentTimeMillis());
        }
    }

    @Override
    public void onRemoveCategory(ApiContentCategory category) {
        Logger.log("[HOME][REFRESH] onRemoveHomeCategory() name=" + category.getName());
        // Ignored while the adapter doesn't exist yet.
        if (adapter != null) adapter.removeCategory(category.getCategoryId());
    }

    @Override
    public void onRootResponse(List<ApiContentCategory> homeCategories) {
        Logger.log("[HOME][REFRESH] onHomeCategoryRootResponse()");
        // The clearing is posted instead of run inline, so it happens later on rootHandler's
        // looper. The category list passed in is not used here.
        rootHandler.post(this::clearIfAttached);
    }

    @Override
    public void onSeeAllClicked(ApiContentCategory category, GridLayoutUtils.ImageAspect imageAspect) {
        // The row matching MyContentManager's current id opens the My Content screen. Any other
        // row opens a full list, seeded with a new list holding the row's loaded items.
        if (category.getCategoryId() == MyContentManager.actions.getCurrentId()) {
            BottomNavigationController.openFragmentDelayed(requireActivity(), MyContentFragment.Factory.newMixedInstance(), true);
        }
        else {
            HomeContentFragment.Companion.show(getParentFragmentManager(), new ArrayList<>(category.getResponseData()), category.getCategoryId(), category.getType(), category.getTotalContents(), category.getName(), imageAspect, category.getContentsType());
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("[HOME][LIFECYCLE] onCreate()");

        // Handlers, the pending list and the loader are created here, so code using them must not
        // run before this or after onDestroy.
        isRootScreen = true;
        searchIconVisible = true;
        isBottomNavEnabled = true;
        intervalHandler = new Handler();
        timestampHandler = new Handler();
        pendingCategories = new ArrayList<>();

        // CategoryRequest is given this fragment, which implements CategoryCallbacks.
        categoryLoader = new CategoryRequest(this);
        toolbarHelper = new ToolbarHelper<>();
        toolbarHelper.setCallbacks(new ToolbarCallbacks(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("[HOME][LIFECYCLE] onCreateView()");
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onToolbarReady(Toolbar toolbar) {
        toolbarHelper.setToolbar(toolbar);
    }

    @Override
    public void onDestroy() {
        Logger.log("[HOME][LIFECYCLE] onDestroy()");
        // The null loader is what makes refreshCategory, setupContent, onResume's reload pass and
        // the event handlers stop acting.
        if (categoryLoader != null) {
            categoryLoader.onDestroy();
            categoryLoader = null;
        }
        if (toolbarHelper != null) {
            toolbarHelper.destroy();
        }
        // Each handler loses all queued tasks before it is nulled, so no queued refresh fires
        // after destruction.
        intervalHandler.removeCallbacksAndMessages(null);
        intervalHandler = null;

        timestampHandler.removeCallbacksAndMessages(null);
        timestampHandler = null;

        // Stays null from here on; refreshCategory returns early on the null loader before it
        // would touch this list.
        pendingCategories = null;

        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Toolbar actions get the first chance to handle the item.
        return toolbarHelper.onMenuItemSelected(item) || super.onMenuItemSelected(item);
    }

    @Override
    public void setupContent(int itemId, Bundle extras) {
        // itemId and extras are only logged here.
        Logger.log("[HOME][REFRESH] onRetryConnection() id:" + itemId + " args:" + extras);
        if (categoryLoader != null) {
            // Clears rows and timers and starts a full load. The queue is then emptied, because
            // the full load covers every queued category.
            clearHomeScreen();
            categoryLoader.loadCategories();
            pendingCategories.clear();
        }
    }

    @Override
    public void onError(ApiException e) {
        // Errors are shown only while the fragment is resumed and visible and its activity isn't
        // finishing.
        boolean isVisible = isResumed() && isVisible() && getActivity() != null && !getActivity().isFinishing();
        Logger.log("[HOME][REFRESH] onError() isVisible=" + isVisible);
        if (isVisible) {
            int httpCode = e.getErrorCode();
            // Codes 36 and -22 are never shown, and neither are 37 or 29 when they refer to
            // profileGuid. Codes that ScreenUtils.isSpecialKeyCode flags are skipped, except 15.
            if (httpCode != 36 && !((httpCode == 37 || httpCode == 29) && "profileGuid".equals(e.getErrorDetails().getArgumentReference())) && (!ScreenUtils.isSpecialKeyCode(httpCode) || httpCode == 15) && httpCode != -22) {
                MessageDialog.showApiException(e, getParentFragmentManager());
            }
        }
    }

    @Override
    public void onCompleted() {
        Logger.log("[HOME][REFRESH] onCompleted()");
        // Ends loading, which hides the indicator and allows caching again.
        onLoading(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("[HOME][LIFECYCLE] onPause()");
        // Caches the rows first. The timers are then removed, and onResume reposts them through
        // scheduleCategoryRefresh.
        saveCategories();
        intervalHandler.removeCallbacksAndMessages(null);
        timestampHandler.removeCallbacksAndMessages(null);
        intervalCategoryIds.clear();
        timestampCategoryIds.clear();
    }

    /**
     * Requires a HomeActivity host. Back is consumed only when the view from layoutManager.findViewByPosition(0)
     * exists and its top isn't 0; the app bar is then expanded with animation.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        View firstRecyclerRow = layoutManager.findViewByPosition(0);
        if (firstRecyclerRow != null) {
            if (firstRecyclerRow.getTop() != 0) {
                // Scrolling to the top and expanding the app bar happen together.
                recyclerView.smoothScrollToPosition(0);
                AppBarLayout appBarLayout = ((HomeActivity) getHostActivity()).getAppBarLayout();
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true, true);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("[HOME][LIFECYCLE] onResume()");
        App.trackScreenName(getString(R.string.GaHome));
        showHome();

        // A session flag or an empty adapter forces a full reload. In that case setupContent
        // clears pendingCategories, so the pending loop below does nothing.
        boolean shouldReload = UserSession.isReloadRequired() || adapter.getItemCount() == 0;

        if (shouldReload) {
            setupContent(0, null);
        }

        if (categoryLoader != null) {
            boolean containsLastWatched = false;
            // Iterates a copy because the loop removes items from pendingCategories. The
            // LinkedHashSet keeps queue order and visits each distinct category once.
            final LinkedHashSet<ApiContentCategory> copyOfPending = new LinkedHashSet<>(pendingCategories);
            for (ApiContentCategory category: copyOfPending) {
                Logger.log("[HOME][REFRESH] refreshing pending category");
                // Records whether last-watched was already reloaded, so the pass below doesn't
                // load it a second time.
                if (category.getType() == CategoryType.LAST_WATCHED) {
                    containsLastWatched = true;
                }
                category.setRequestAction(CategoryRequest.ContentRequestAction.REFRESH);
                category.setIgnoreError(true);
                categoryLoader.loadCategory(category);
                pendingCategories.remove(category);
            }

            // A last-watched row is loaded at once unless the pending pass already loaded it, in
            // which case it is only scheduled. Every other row gets its timers reposted.
            for (ApiContentCategory category : adapter.getCategories()) {
                if (!containsLastWatched && category.getType() == CategoryType.LAST_WATCHED) {
                    categoryLoader.loadCategory(category);
                    pendingCategories.remove(category);
                } else {
                    scheduleCategoryRefresh(category);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aSavedState) {
        Logger.log("[HOME][LIFECYCLE] onSaveInstanceState()");
        // Same caching as in onPause, also skipped while a load is running.
        super.onSaveInstanceState(aSavedState);
        saveCategories();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("[HOME][LIFECYCLE] onStart()");
        // Subscribed only between onStart and onStop. On registration EventBus delivers the latest
        // sticky ContentEvent.
        EventBus.getDefault().register(this);
        setTitleText(null, null);
    }

    @Override
    public void onCategoryUpdated(ApiContentCategory category, CategoryRequest.ContentRequestAction action) {
        // Four outcomes. A known row whose response is empty is removed, and an unknown row is
        // added. A known row with contents is replaced on REFRESH, and otherwise goes to
        // updateCategory, as the ADD pages from onLoadMore do.
        List<ContentItem> contents = category.getResponseData();
        String name = category.getName();
        if (adapter != null) {
            if (adapter.containsCategory(category) && (contents == null || contents.isEmpty())) {
                Logger.log("[HOME][REFRESH] onHomeCategoryResponse() REMOVING EMPTY: name=" + name);
                adapter.removeCategory(category.getCategoryId());
            } else if (!adapter.containsCategory(category)) {
                Logger.log("[HOME][REFRESH] onHomeCategoryResponse() ADDING: name=" + name);
                adapter.addCategory(category);
            } else if (action == CategoryRequest.ContentRequestAction.REFRESH) {
                Logger.log("[HOME][REFRESH] onHomeCategoryResponse() REFRESHING: name=" + name);
                adapter.updateContentsOfCategory(category);
            } else {
                Logger.log("[HOME][REFRESH] onHomeCategoryResponse() APPENDING: name=" + name);
                adapter.updateCategory(category);
            }
        } else {
            // Responses that arrive before onViewCreated are dropped.
            Logger.log("[HOME][REFRESH] onHomeCategoryResponse() -> SKIPPING: name=" + name);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("[HOME][LIFECYCLE] onStop()");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows that saveCategories cached earlier under TAG are read back here.
        Bundle bundle = App.getBundleBus().get(TAG);
        Logger.log("[HOME][LIFECYCLE] onViewCreated()" + bundle);

        swipeRefreshLayout = view.findViewById(R.id.SwipeRefresh);
        ViewUtils.styleSwipeRefresh(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        // Starts empty and is filled either from the cache below or by loader callbacks.
        adapter = new CategoryAdapter(requireActivity(), new ArrayList<>(), this, this);
        recyclerView = view.findViewById(R.id.sectionsRecyclerView);
        layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setItemViewCacheSize(4);

        recyclerView.setAdapter(adapter);

        // A cached non-empty list restores the rows without loading. Otherwise a full load starts
        // and the queue is emptied.
        if (categoryLoader != null) {
            if (bundle == null || bundle.getSerializable("adapter_data_categories_content_tag") == null) {
                categoryLoader.loadCategories();
                pendingCategories.clear();
            } else {
                // saveCategories stores an ArrayList of ApiContentCategory under this key.
                List<ApiContentCategory> categories = (ArrayList<ApiContentCategory>) bundle.getSerializable("adapter_data_categories_content_tag");

                if (categories == null || categories.isEmpty()) {
                    categoryLoader.loadCategories();
                    pendingCategories.clear();
                } else {
                    for (ApiContentCategory category : categories) {
                        adapter.addCategory(category);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("[HOME][LIFECYCLE] onConfigurationChanged()");
        // Waits for the first layout after the change, then removes itself, so the rebind runs
        // once per change.
        requireView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                requireView().removeOnLayoutChangeListener(this);
                // re-attach the adapter so item layouts are rebuilt, keeping the scroll state
                Parcelable other = layoutManager.onSaveInstanceState();
                recyclerView.setAdapter(adapter);
                layoutManager.onRestoreInstanceState(other);
            }
        });
    }

    @Override
    public void onLoading(boolean isLoading) {
        Logger.log("[HOME][REFRESH] onLoading() isLoading=" + isLoading);
        // Stored for saveCategories, passed to any loading listener, then used to drive the
        // delayed indicator.
        loading = isLoading;

        if (getLoadingListener() != null) {
            getLoadingListener().onLoading(isLoading);
        }

        updateRefreshIndicator(isLoading);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(ContentEvent event) {
        Logger.log("[HOME][EVENT] onNotifyEvent()");
        if (event != null) {
            // The sticky event is removed unless it came from MyContentManager, isn't consumed yet
            // and the MyContent screen is still in the parent fragment manager; only in that case
            // does it stay sticky.
            if (getParentFragmentManager().findFragmentByTag(MyContentFragment.Factory.getTag()) == null || !event.getSource().equals(MyContentManager.class.getName()) || event.isConsumed()) {
                EventBus.getDefault().removeStickyEvent(ContentEvent.class);
            }

            CategoryType type = null;
            try {
                // valueOf throws IllegalArgumentException for a name outside CategoryType. type
                // then stays null and the event changes no rows.
                type = CategoryType.valueOf(event.getCategoryType());
            } catch (IllegalArgumentException e) {
                // not a category type
            }

            if (type != null && categoryLoader != null && adapter != null) {
                // Last-watched and recent-recordings map to their MIXED rows. A content category
                // maps to MyContentManager's current row only when that manager sent the event and
                // its current id isn't 0.
                int index = -1;
                if (type == CategoryType.LAST_WATCHED) {
                    index = adapter.findPositionByTypeAndContents(CategoryType.LAST_WATCHED, ContentsType.MIXED);
                } else if (type == CategoryType.RECENT_RECORDINGS) {
                    index = adapter.findPositionByTypeAndContents(CategoryType.RECENT_RECORDINGS, ContentsType.MIXED);
                } else if (type == CategoryType.CONTENT_CATEGORY && event.getSource().equals(MyContentManager.class.getName()) && MyContentManager.actions.getCurrentId() != 0) {
                    index = adapter.findPositionByCategoryId(MyContentManager.actions.getCurrentId());
                }

                // A matching row is reloaded alone. No match, with index -1, falls back to a full
                // reload with the queue emptied.
                if (index >= 0) {
                    ApiContentCategory update = adapter.getCategories().get(index);

                    if (update != null) {
                        pendingCategories.remove(update);
                        update.setRequestAction(CategoryRequest.ContentRequestAction.REFRESH);
                        categoryLoader.loadCategory(update);
                    }
                } else {
                    pendingCategories.clear();
                    clearHomeScreen();
                    categoryLoader.loadCategories();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestrictedEvent(RestrictedEvent event) {
        Logger.log("[HOME][EVENT] onRestrictedEvent()");
        if (event != null) {
            // Only events from RestrictedActivity or RestrictedService redraw every row, and
            // nothing is reloaded.
            if (RestrictedActivity.class.getName().equals(event.getSource()) || RestrictedService.class.getName().equals(event.getSource())) {
                if (adapter != null) {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }
            }
        }
    }

    @Override
    public void onCategoryRefresh(ApiContentCategory category) {
        Logger.log("[HOME][REFRESH] onHomeCategoryRefresh() name=" + category.getName());
        // Reposting replaces the category's earlier interval and timestamp tasks.
        scheduleCategoryRefresh(category);
    }

    @Override
    public void onLoadMore(Object categoryIdObject, int nextIndex, int total) {
        Logger.log("[HOME][REFRESH] onLoadMoreContent()");
        // Asks for ten more items starting at nextIndex; for example, nextIndex 20 requests items
        // 20 to 30 of total with ADD. categoryIdObject must be an Integer, or the cast throws
        // ClassCastException.
        final CategoryLoader loader = categoryLoader;
        if (loader != null) {
            Integer categoryId = (Integer) categoryIdObject;
            loader.loadContents(categoryId, nextIndex, nextIndex + 10, total, CategoryRequest.ContentRequestAction.ADD);
        }
    }
}
