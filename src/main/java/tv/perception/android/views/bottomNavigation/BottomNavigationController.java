/*
 * Builds the bottom navigation bar from the tab names in the menu_order resource array, opens the
 * fragment for each tab in content_frame, and keeps the highlighted tab matched to whichever
 * fragment is loaded. rebuildMenuItems fills two ordered maps: at most five available tabs become
 * bar items and the rest go to the "more" map. Taps go through onNavigationChanged to selectItem
 * and then to navigateToWithFlag. Every fragment opening passes through the static
 * openFragmentDelayed, which debounces requests on one shared handler. Back stack changes and
 * onResume call syncSelectedItemWithLoadedFragment, and onDestroy nulls all fields, so no instance
 * method may run after it.
 */
package tv.perception.android.views.bottomNavigation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.BaseFragment;
import app.HomeActivity;

import app.channels.ChannelCategoriesFragment;

import epg.EpgTimelineFragment;

import app.ui.favorites.FavoritesFragment2;

import home.HomeFragment;

import app.home.HomeContentFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import more.MoreFragment;

import app.mycontent.MyContentFragment;

import content.ContentFragment;
import navigation.NavigationItemView;

import pvr.portal.PvrPortalFragment;

import app.search.SearchFragment;
import app.search.SearchResultsFragment;

import app.selectprofile.LoginFragment;
import app.selectprofile.SelectProfileFragment;

import app.settings.AccountUtils;
import app.settings.AppConfig;

import app.settings2.SettingsFragment;
import app.settings2.SettingsPhoneFragment;

import subscribe.SubscribeFragment;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.MenuElement;

import types.BottomTab;
import app.ui.favorites.ChannelType;
import types.Feature;

import app.util.DurationFormatter;
import app.util.Logger;
import app.util.ScreenUtils2;

import vod.portal.VodPortalFragment;

public class BottomNavigationController
{
    /**
     * Sorts tabs by ascending getOrder(); Collections.sort is stable, so tabs with equal order
     * keep their menu_order sequence.
     */
    private static class MenuComparator implements Comparator<BottomTab> {
        MenuComparator() {
        }

        @Override
        public int compare(BottomTab bottomTab, BottomTab bottomTab2) {
            return Integer.compare(bottomTab.getOrder(), bottomTab2.getOrder());
        }
    }

    /**
     * Shared by every controller and activity; clearing it in openFragmentDelayed drops any open
     * still pending from any caller.
     */
    private static final Handler handler = new Handler();
    private HomeActivity activity;
    /**
     * Each entry must spell a BottomTab constant exactly, because rebuildMenuItems passes it to
     * BottomTab.valueOf, which throws on an unknown name.
     */
    private final String[] menuOrder;
    /**
     * LinkedHashMap keeps insertion order, which is the sorted tab order, so iterating it in
     * addMenuItemViews creates the views in the same order as the positions stored in each
     * MenuElement.
     */
    private Map<BottomTab, MenuElement> mainMenuElements = new LinkedHashMap();
    private Map<BottomTab, MenuElement> moreMenuElements = new LinkedHashMap();
    private BottomNavigationView bottomNavigationView;
    /**
     * -1 means no tab is selected; selectItem compares against it to tell a first tap from a
     * reselect.
     */
    private int selectedPosition = -1;

    public BottomNavigationController(final HomeActivity activity) {
        this.activity = activity;
        this.menuOrder = activity.getResources().getStringArray(R.array.menu_order);
        (this.bottomNavigationView = activity.findViewById(R.id.bottom_navigation)).setOnNavigationChangeListener((view, n) -> this.onNavigationChanged(view, n));
        // Each push or pop on the fragment back stack resynchronises the highlighted tab with the
        // fragment now in content_frame.
        this.activity.getSupportFragmentManager().addOnBackStackChangedListener(() -> this.onBackStackChanged());
    }

    /**
     * Looks up the bar element whose position equals n and does nothing if none matches. When a
     * different tab is chosen, or when reselect is false, it records and highlights the position,
     * then opens the tab. When the current tab is tapped again, the loaded ContentFragment can
     * consume the tap through onBackPressed. Otherwise MORE opens a fresh MoreFragment without
     * reuse, and any other tab is opened again with reuse.
     */
    private void selectItem(final int n, final Bundle bundle, final boolean reselect) {
        Logger.log("[NAVIGATION] selectItem position=" + n);
        for (final MenuElement menuElement : this.mainMenuElements.values()) {
            if (n == menuElement.getPosition()) {
                if (!reselect || this.selectedPosition != n) {
                    // select is false here, so selectMenuItem only moves the highlight and does
                    // not call back into selectItem.
                    this.selectMenuItem(null, this.selectedPosition = menuElement.getPosition(), false);
                    this.openTab(menuElement.getResourceAction(), bundle);
                    break;
                }
                final Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // The loaded fragment may handle the reselection of its tab itself
                if (fragment instanceof ContentFragment && ((ContentFragment)fragment).onBackPressed()) {
                    break;
                }
                if (menuElement.getResourceAction() == BottomTab.MORE) {
                    openFragmentDelayed(this.activity, MoreFragment.Companion.newInstance(), false);
                    break;
                }
                this.openTab(menuElement.getResourceAction(), bundle);
                break;
            }
        }
    }

    private void onItemSelected(final int n) {
        this.selectItem(n, null, true);
    }

    /**
     * Each MenuElement stores i, its index in the sorted list, as its position. i counts every
     * entry, so an entry skipped by a feature check leaves its index unused. Example: [HOME,
     * SEARCH, CHANNELS] gives positions 0, 1 and 2. Tabs that no case handles add nothing.
     */
    private void fillMenuElements(final Map<BottomTab, MenuElement> map, final List<BottomTab> list) {
        for (int i = 0; i < list.size(); ++i) {
            final BottomTab bottomTab = list.get(i);
            switch (bottomTab) {
                case HOME: {
                    map.put(bottomTab, new MenuElement(R.string.Home, R.drawable.ic_drawer_home, bottomTab, i));
                    break;
                }
                case LOGIN: {
                    // The Login tab appears only while the login feature is on and nobody is
                    // logged in.
                    if (AppConfig.isFeatureEnabled(Feature.LOGIN) && !AccountUtils.isLoggedIn()) {
                        map.put(bottomTab, new MenuElement(R.string.Login, R.drawable.ic_drawer_login, bottomTab, i));
                        break;
                    }
                    break;
                }
                case SEARCH: {
                    map.put(bottomTab, new MenuElement(R.string.Search, R.drawable.ic_drawer_search, bottomTab, i));
                    break;
                }
                case MORE: {
                    map.put(bottomTab, new MenuElement(R.string.More, R.drawable.ic_drawer_more, bottomTab, i));
                    break;
                }
                case TV_GUIDE: {
                    if (AppConfig.isFeatureEnabled(Feature.EPG)) {
                        map.put(bottomTab, new MenuElement(R.string.TvGuide, R.drawable.ic_drawer_epg, bottomTab, i));
                        break;
                    }
                    break;
                }
                case CHANNELS: {
                    map.put(bottomTab, new MenuElement(R.string.TvChannels, R.drawable.ic_drawer_channels, bottomTab, i));
                    break;
                }
                case VOD: {
                    if (AppConfig.isFeatureEnabled(Feature.VOD)) {
                        map.put(bottomTab, new MenuElement(R.string.VideoOnDemandShort, R.drawable.ic_drawer_vod, bottomTab, i));
                        break;
                    }
                    break;
                }
                case PVR: {
                    if (AppConfig.isFeatureEnabled(Feature.PVR)) {
                        map.put(bottomTab, new MenuElement(R.string.Pvr, R.drawable.ic_drawer_pvr, bottomTab, i));
                        break;
                    }
                    break;
                }
                case RADIO: {
                    if (AppConfig.isFeatureEnabled(Feature.RADIO)) {
                        map.put(bottomTab, new MenuElement(R.string.Radio, R.drawable.ic_drawer_radio, bottomTab, i));
                        break;
                    }
                    break;
                }
                case FAVORITES: {
                    map.put(bottomTab, new MenuElement(R.string.Favorites, R.drawable.ic_drawer_favorites, bottomTab, i));
                    break;
                }
                case SUBSCRIPTIONS: {
                    if (AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS)) {
                        map.put(bottomTab, new MenuElement(R.string.Subscriptions, R.drawable.ic_drawer_subscriptions, bottomTab, i));
                        break;
                    }
                    break;
                }
                case MY_CONTENT: {
                    map.put(bottomTab, new MenuElement(R.string.MyContent, R.drawable.ic_drawer_my_content, bottomTab, i));
                    break;
                }
                case SETTINGS: {
                    map.put(bottomTab, new MenuElement(R.string.Settings, R.drawable.ic_drawer_settings, bottomTab, i));
                    break;
                }
            }
        }
    }

    /**
     * Does nothing until AppConfig reports ready. For a BaseFragment, it maps the fragment's class
     * name to a tab. If that tab is not on the bar it falls back to MORE, and if MORE is missing
     * too it uses -1. It then sets both selectedPosition and the view's highlight without opening
     * anything. If content_frame holds no BaseFragment, it opens the tab at position 0.
     */
    private void syncSelectedItemWithLoadedFragment() {
        final Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!AppConfig.isReady()) {
            return;
        }
        if (fragment instanceof BaseFragment) {
            final String className = ((BaseFragment)fragment).getClassName();
            // Login and profile selection screens leave the navigation visibility unchanged.
            if (!(fragment instanceof LoginFragment) && !(fragment instanceof SelectProfileFragment)) {
                this.activity.refreshNavigationVisible();
            }
            final BottomTab home = BottomTab.HOME;
            BottomTab bottomTab;
            // The home screens, the login screen and profile selection all highlight the Home tab.
            if (HomeFragment.class.getName().equals(className) || LoginFragment.class.getName().equals(className) || SelectProfileFragment.Companion.getTag().equals(className) || HomeContentFragment.Companion.getClassName().equals(className)) {
                bottomTab = home;
            }
            else if (EpgTimelineFragment.TAG.equals(className)) {
                bottomTab = BottomTab.TV_GUIDE;
            }
            else if (VodPortalFragment.Companion.getTag().equals(className)) {
                bottomTab = BottomTab.VOD;
            }
            else if (SearchFragment.Companion.getTag().equals(className) || SearchResultsFragment.Launcher.getTag().equals(className)) {
                bottomTab = BottomTab.SEARCH;
            }
            else if (ChannelCategoriesFragment.TAG.equals(className)) {
                bottomTab = BottomTab.CHANNELS;
                // Radio and TV channel lists share one class name, so the fragment's category type
                // decides between the CHANNELS and RADIO tabs.
                if (fragment instanceof ChannelCategoriesFragment && ((ChannelCategoriesFragment)fragment).getCategoryType() == ChannelType.RADIO) {
                    bottomTab = BottomTab.RADIO;
                }
            }
            else if (FavoritesFragment2.Companion.getTag().equals(className)) {
                bottomTab = BottomTab.FAVORITES;
            }
            else if (PvrPortalFragment.Companion.getTag().equals(className)) {
                bottomTab = BottomTab.PVR;
            }
            else if (MyContentFragment.Factory.getTag().equals(className)) {
                bottomTab = BottomTab.MY_CONTENT;
            }
            else {
                // Any screen not matched above counts as reached from the More tab.
                bottomTab = BottomTab.MORE;
            }
            MenuElement elem;
            if ((elem = this.mainMenuElements.get(bottomTab)) == null) {
                elem = this.mainMenuElements.get(BottomTab.MORE);
            }
            int position = -1;
            if (elem != null) {
                position = elem.getPosition();
            }
            this.selectedPosition = position;
            this.bottomNavigationView.setSelectedPosition(position, false);
            Logger.log("[NAVIGATION] syncSelectedItemWithLoadedFragment selecting item for: " + className);
        }
        else {
            Logger.log("[NAVIGATION] syncSelectedItemWithLoadedFragment selecting item 0");
            this.activity.refreshNavigationVisible();
            // selectItemAt passes reselect false, so position 0 is opened even if it already
            // counts as selected.
            this.selectItemAt(0, null);
        }
    }

    // Replaces the fragment with the login screen while no user is logged in
    private static BaseFragment prepareFragment(final Bundle arguments, final BaseFragment fragment) {
        if (!AccountUtils.isLoggedIn()) {
            final BaseFragment instance = LoginFragment.newInstance();
            instance.setArguments(arguments);
            return instance;
        }
        return fragment;
    }

    /**
     * A null bundle is replaced by a new one. A bundle that is passed in is changed in place,
     * gaining the "action" key.
     */
    private static BaseFragment createMyContentFragment(Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt("action", 204);
        return prepareFragment(arguments, MyContentFragment.Factory.newMixedInstance());
    }

    public static BaseFragment createPvrFragment() {
        return createPvrFragmentWithArgs(null);
    }

    private static BaseFragment createPvrFragmentWithArgs(Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt("action", 203);
        return prepareFragment(arguments, PvrPortalFragment.Companion.newInstance());
    }

    /**
     * Decides which menu_order entries take part at all in rebuildMenuItems. Tabs listed first are
     * always shown, the rest depend on feature flags and login state, and any other tab is
     * excluded.
     */
    private boolean isMenuItemAvailable(final BottomTab bottomTab) {
        switch (bottomTab) {
            case HOME:
            case SEARCH:
            case MORE:
            case CHANNELS:
            case FAVORITES:
            case SETTINGS:
                return true;
            case TV_GUIDE:
                return AppConfig.isFeatureEnabled(Feature.EPG);
            case VOD:
                return AppConfig.isFeatureEnabled(Feature.VOD);
            case PVR:
                return AppConfig.isFeatureEnabled(Feature.PVR);
            case RADIO:
                return AppConfig.isFeatureEnabled(Feature.RADIO);
            case LOGIN:
                return AppConfig.isFeatureEnabled(Feature.LOGIN) && !AccountUtils.isLoggedIn();
            case MY_CONTENT:
                return AppConfig.isFeatureEnabled(Feature.MY_CONTENT);
            case SUBSCRIPTIONS:
                // Subscriptions needs both the feature and a logged-in account.
                return AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS) && AccountUtils.isLoggedIn();
            default:
                return false;
        }
    }

    private void onNavigationChanged(View view, int position) {
        Logger.log("[NAVIGATION] onNavigationChanged position=" + position);
        this.onItemSelected(position);
    }

    /**
     * A LoginFragment found on top after a change is popped. popBackStack runs asynchronously, so
     * that pop fires this listener again once it completes.
     */
    private void onBackStackChanged() {
        Logger.log("[NAVIGATION] onBackStackChanged");
        final FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.content_frame) instanceof LoginFragment) {
            fragmentManager.popBackStack();
        }
        this.syncSelectedItemWithLoadedFragment();
    }

    /**
     * Runs on the handler after the delay, so it checks isStateSaved again: committing after
     * onSaveInstanceState would throw.
     */
    private static void openFragmentNow(final BaseFragment baseFragment, final FragmentManager fragmentManager, final FragmentActivity activity) {
        Logger.log("[NAVIGATION] openFragment tag=" + baseFragment.getClassName() + " is executing!");
        if (fragmentManager.isStateSaved()) {
            Logger.log("[NAVIGATION] openFragment tag=" + baseFragment.getClassName() + " skipping, onSaveInstanceState already called!");
            return;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds a back stack entry unless one of three cases holds. The fragment is HomeFragment on
        // an empty stack, so it stays the root. The fragment is LoginFragment. Or the top entry
        // already has this class name, so opening X twice in a row leaves one entry for X.
        if ((!TextUtils.equals(HomeFragment.class.getName(), baseFragment.getClassName()) || fragmentManager.getBackStackEntryCount() != 0) && !TextUtils.equals(LoginFragment.class.getName(), baseFragment.getClassName()) && (fragmentManager.getBackStackEntryCount() == 0 || !TextUtils.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), baseFragment.getClassName()))) {
            transaction.addToBackStack(baseFragment.getClassName());
        }
        // replace uses the class name as tag, which is how openFragmentDelayed later finds the
        // fragment for reuse.
        transaction.replace(R.id.content_frame, baseFragment, baseFragment.getClassName()).setTransition(4099).commit();
        // Applies the transaction now, so the new fragment is in place before the app bar is
        // adjusted below.
        fragmentManager.executePendingTransactions();
        if (activity instanceof HomeActivity) {
            ((HomeActivity)activity).getAppBarLayout().setExpanded(baseFragment.hasBottomNav(), false);
        }
    }

    /**
     * Always asks for reuse of an already added fragment with the same tag.
     */
    public static void openFragment(final FragmentActivity activity, final BaseFragment baseFragment) {
        openFragmentDelayed(activity, baseFragment, true);
    }

    /**
     * Returns at once if the state is already saved. Each call cancels any open still pending on
     * the shared handler and schedules its own 50 ms later, so of several calls within 50 ms only
     * the last one opens.
     */
    public static void openFragmentDelayed(final FragmentActivity activity, BaseFragment fragment, final boolean reuseExisting) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        if (reuseExisting) {
            // Reuse an already added fragment with the same tag, handing it the new arguments
            final Fragment existing = fragmentManager.findFragmentByTag(fragment.getClassName());
            // TV and radio channel fragments share a tag, so an existing ChannelCategoriesFragment
            // is reused only when its category type name equals the new fragment's
            // EXTRA_CATEGORY_TYPE argument. For example, a TV list is not reused to show radio.
            if (existing != null && (!(existing instanceof ChannelCategoriesFragment) || !(fragment instanceof ChannelCategoriesFragment) || ((ChannelCategoriesFragment)existing).getCategoryType().name().equals(fragment.getArguments().getString("EXTRA_CATEGORY_TYPE")))) {
                final Bundle arguments = fragment.getArguments();
                final BaseFragment existingFragment = (BaseFragment)existing;
                existingFragment.setArguments(arguments);
                fragment = existingFragment;
            }
        }
        Logger.log("[NAVIGATION] openFragment tag=" + fragment.getClassName());
        BottomNavigationController.handler.removeCallbacksAndMessages(null);
        final BaseFragment target = fragment;
        BottomNavigationController.handler.postDelayed(() -> openFragmentNow(target, fragmentManager, activity), 50L);
    }

    /**
     * Only available tabs in menu_order count. The first five go to the bar and the rest to more,
     * and each group is sorted by getOrder only after this split. With seven available tabs, the
     * first five fill the bar and the last two go to more, whatever their order values. Only the
     * bar gets views.
     */
    private void rebuildMenuItems() {
        this.mainMenuElements.clear();
        this.moreMenuElements.clear();
        final ArrayList<BottomTab> mainTabs = new ArrayList<>();
        final ArrayList<BottomTab> moreTabs = new ArrayList<>();
        for (int i = 0; i < this.menuOrder.length; ++i) {
            final BottomTab value = BottomTab.valueOf(this.menuOrder[i]);
            if (this.isMenuItemAvailable(value)) {
                if (mainTabs.size() < 5) {
                    mainTabs.add(value);
                }
                else {
                    moreTabs.add(value);
                }
            }
        }
        Collections.sort(mainTabs, new MenuComparator());
        Collections.sort(moreTabs, new MenuComparator());
        this.fillMenuElements(this.mainMenuElements, mainTabs);
        this.fillMenuElements(this.moreMenuElements, moreTabs);
        this.addMenuItemViews(this.mainMenuElements);
    }

    /**
     * Removes every existing item view and creates one per element in map order, so the view at
     * index k belongs to the element at index k. Each view gets a width of 0, matching the
     * parent's height, and a newly generated id.
     */
    private void addMenuItemViews(final Map<BottomTab, MenuElement> map) {
        Logger.log("[NAVIGATION] refreshMenuItems elements");
        this.bottomNavigationView.removeAllViews();
        for (final MenuElement element : map.values()) {
            final String normalizeLabel = DurationFormatter.normalizeLabel(this.bottomNavigationView.getResources().getString(element.getResourceName()));
            final NavigationItemView view = new NavigationItemView(activity);
            view.setLayoutParams(new ConstraintLayout.LayoutParams(0, -1));
            view.setId(ViewCompat.generateViewId());
            view.setText(DurationFormatter.formatLabel(normalizeLabel));
            view.setIcon(element.getResourceIcon());
            this.bottomNavigationView.addView(view);
        }
        this.bottomNavigationView.updateLayout();
    }

    private void selectItemAt(final int n, final Bundle bundle) {
        this.selectItem(n, bundle, false);
    }

    /**
     * Moves the highlight, and only when select is true does it also open the tab.
     */
    public void selectMenuItem(final BottomTab bottomTab, final Integer n, final boolean select) {
        this.selectMenuItemWithArgs(bottomTab, n, select, null);
    }

    /**
     * Builds the menus on first use. A bottomTab found on the bar overrides n; otherwise n is used
     * as given. Nothing happens when n is null or not below the number of bar items. A bottomTab
     * missing from the bar with a null n is ignored.
     */
    public void selectMenuItemWithArgs(final BottomTab bottomTab, Integer n, final boolean select, final Bundle bundle) {
        if (this.mainMenuElements.isEmpty()) {
            this.rebuildMenuItems();
        }
        if (bottomTab != null) {
            final MenuElement menuElement = this.mainMenuElements.get(bottomTab);
            if (menuElement != null) {
                n = menuElement.getPosition();
            }
        }
        if (n != null && this.bottomNavigationView.getNumberOfItems() > n) {
            this.bottomNavigationView.setSelectedPosition(n, false);
            if (select) {
                this.selectItemAt(n, bundle);
            }
        }
    }

    /**
     * Disabling both dims the bar to half alpha and hides it with GONE; enabling restores full
     * alpha and VISIBLE.
     */
    public void setEnabledState(final boolean enabled) {
        Logger.log("[NAVIGATION] setEnabled=" + enabled);
        this.bottomNavigationView.setEnabled(enabled);
        this.bottomNavigationView.setAlpha(enabled ? 1.0f : 0.5f);
        this.bottomNavigationView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setVisibleState(final boolean visible) {
        this.bottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds on every call while the more map is empty, for example when five or fewer tabs are
     * available. The live map is returned, so later rebuilds clear and refill what callers hold.
     */
    public Map<BottomTab, MenuElement> getMoreMenuElements() {
        if (this.moreMenuElements.isEmpty()) {
            this.rebuildMenuItems();
        }
        return this.moreMenuElements;
    }

    public BottomNavigationView getBottomNavigationView() {
        return this.bottomNavigationView;
    }

    /**
     * Looks only at tabs on the bar, not those in the more map.
     */
    public boolean hasMenuItem(final BottomTab bottomTab) {
        final Iterator<BottomTab> iterator = this.mainMenuElements.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == bottomTab) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posting runs the rebuild after the view has processed the change. Only the item views are
     * recreated; the tab maps stay as they are.
     */
    public void onConfigurationChanged(final Configuration configuration) {
        Logger.log("[NAVIGATION] onConfigurationChanged");
        this.bottomNavigationView.post(this::refreshMenuItemViews);
    }

    /**
     * After this, every instance method that touches these fields throws NullPointerException.
     */
    public void onDestroy() {
        Logger.log("[NAVIGATION] onDestroy");
        this.bottomNavigationView = null;
        this.activity = null;
        this.mainMenuElements = null;
        this.moreMenuElements = null;
    }

    /**
     * Rebuilds menus and visibility from the activity's navigation flag first, so the sync that
     * follows looks up positions in fresh maps.
     */
    public void onResume() {
        Logger.log("[NAVIGATION] onResume");
        this.refreshAndEnable(this.activity.isNavigationShown());
        this.syncSelectedItemWithLoadedFragment();
    }

    public void openTab(final BottomTab bottomTab, final Bundle bundle) {
        this.navigateToWithFlag(bottomTab, bundle, true);
    }

    /**
     * A null tab, or one with no case, opens nothing. The bundle is merged into arguments the
     * fragment already has, or becomes its arguments.
     */
    public void navigateToWithFlag(final BottomTab bottomTab, final Bundle bundle, final boolean reuseExisting) {
        BaseFragment fragment = null;
        boolean reuse = reuseExisting;
        if (bottomTab != null) {
            switch (bottomTab) {
                case HOME: {
                    fragment = HomeFragment.newInstance();
                    break;
                }
                case LOGIN: {
                    fragment = AccountUtils.createLoginFragment(bundle);
                    break;
                }
                case SEARCH: {
                    fragment = SearchFragment.Companion.newInstance();
                    break;
                }
                case MORE: {
                    fragment = MoreFragment.Companion.newInstance();
                    break;
                }
                case TV_GUIDE: {
                    fragment = EpgTimelineFragment.newInstance();
                    break;
                }
                case CHANNELS: {
                    fragment = ChannelCategoriesFragment.newInstance(ChannelType.TV);
                    break;
                }
                case VOD: {
                    fragment = VodPortalFragment.Companion.newInstance();
                    break;
                }
                case PVR: {
                    fragment = createPvrFragmentWithArgs(bundle);
                    // For PVR and My Content, reuse ignores reuseExisting. It is true only when
                    // the real fragment was created, so a login screen that replaces it is always
                    // opened fresh.
                    reuse = (fragment instanceof PvrPortalFragment);
                    break;
                }
                case RADIO: {
                    fragment = ChannelCategoriesFragment.newInstance(ChannelType.RADIO);
                    break;
                }
                case FAVORITES: {
                    fragment = FavoritesFragment2.Companion.newInstance();
                    break;
                }
                case SETTINGS: {
                    // Tablets get SettingsFragment and phones get SettingsPhoneFragment.
                    fragment = (ScreenUtils2.isTablet(this.activity) ? SettingsFragment.newInstance() : SettingsPhoneFragment.newInstance());
                    break;
                }
                case MY_CONTENT: {
                    fragment = createMyContentFragment(bundle);
                    reuse = (fragment instanceof MyContentFragment);
                    break;
                }
                case SUBSCRIPTIONS: {
                    App.trackEvent(R.string.GaSubscribeMainScreen);
                    fragment = SubscribeFragment.Companion.newInstance();
                    break;
                }
            }
        }
        if (fragment != null) {
            if (bundle != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().putAll(bundle);
                }
                else {
                    fragment.setArguments(bundle);
                }
            }
            openFragmentDelayed(this.activity, fragment, reuse);
        }
    }

    /**
     * Rebuilds both tab maps and all item views on every call before applying the enabled state.
     */
    public void refreshAndEnable(final boolean enabled) {
        Logger.log("[NAVIGATION] refreshAndEnable=" + enabled);
        this.rebuildMenuItems();
        this.setEnabledState(enabled);
    }

    /**
     * Reuses the current bar map without checking feature flags or login state again.
     */
    public void refreshMenuItemViews() {
        this.addMenuItemViews(this.mainMenuElements);
    }
}
