/*
 * Shows a web page whose URL comes from the "url_tag" extra that start sets, with back and forward
 * toolbar items that follow the WebView history. clearToolbarMenu inflates the menu and keeps the
 * two items, and setupMenu then turns them into action views and sets their visibility. The
 * WebViewClient updates the title and items after each page load. It also posts a sticky
 * SsoRedirectEvent and closes the screen when an SSO redirect URI loads, and passes sharing-scheme
 * links that the WebView cannot open to an ACTION_VIEW intent.
 */
package tv.perception.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import app.PopupActivity;

import events.SsoRedirectEvent;

import app.cast.CastSession;

import tv.perception.android.elshasha.R;
import tv.perception.android.user.login.sso.SsoAuthManager;

public class WebViewActivity extends PopupActivity {

    private WebView mWebView;
    private MenuItem previousItem;
    private MenuItem nextItem;

    /**
     * Static accessors let the anonymous WebViewClient read and update the menu items of its
     * activity.
     */
    static MenuItem getNextItem(WebViewActivity webViewActivity) {
        return webViewActivity.nextItem;
    }

    static MenuItem getPreviousItem(WebViewActivity webViewActivity) {
        return webViewActivity.previousItem;
    }

    static void updateMenuItem(WebViewActivity webViewActivity, MenuItem menuItem, boolean available) {
        webViewActivity.updateItem(menuItem, available);
    }

    private static void performMenuAction(Menu menu, MenuItem menuItem, View view) {
        // A custom action view takes the tap itself, so the tap is sent back as an action on the
        // item's id to reach normal item handling.
        menu.performIdentifierAction(menuItem.getItemId(), 0);
    }

    private void navigateBack(WebView webView, MenuItem menuItem) {
        // Only the item that was tapped is updated here; the other item gets its new state when
        // onPageFinished runs.
        webView.goBack();
        updateItem(menuItem, webView.canGoBack());
    }

    private void navigateForward(WebView webView, MenuItem menuItem) {
        webView.goForward();
        updateItem(menuItem, webView.canGoForward());
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url_tag", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void bindActionView(Menu menu, MenuItem menuItem) {
        menuItem.getActionView().setOnClickListener(v -> performMenuAction(menu, menuItem, v));
    }

    private void setupNavigationItems(Menu menu) {
        previousItem.setActionView(R.layout.menu_button_previous);
        nextItem.setActionView(R.layout.menu_button_next);
        bindActionView(menu, previousItem);
        bindActionView(menu, nextItem);
        // Reads previousItem and nextItem, which clearToolbarMenu assigns, and mWebView, which
        // onCreate looks up, so both must have run first.
        updateItem(previousItem, mWebView.canGoBack());
        updateItem(nextItem, mWebView.canGoForward());
    }

    private void loadPage(WebView webView, String url) {
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Local file URLs are not shown in the title
                String titleUrl = url;
                // For a local file URL only the page title is shown, with no URL under it.
                if (url.contains("file:///")) {
                    titleUrl = null;
                }
                WebViewActivity.this.setTitleText(view.getTitle(), titleUrl);
                // The items are null until the toolbar menu is inflated, so a page that finishes
                // earlier only updates the title.
                if (WebViewActivity.getPreviousItem(WebViewActivity.this) != null && WebViewActivity.getNextItem(WebViewActivity.this) != null) {
                    WebViewActivity.updateMenuItem(WebViewActivity.this, WebViewActivity.getPreviousItem(WebViewActivity.this), webView.canGoBack());
                    WebViewActivity.updateMenuItem(WebViewActivity.this, WebViewActivity.getNextItem(WebViewActivity.this), webView.canGoForward());
                }
                if (SsoAuthManager.helper.isRedirectUri(url)) {
                    // The event is sticky so a subscriber that registers after this screen closes
                    // still gets the redirect; calling super.onBackPressed closes the screen
                    // without stepping back through history.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SsoRedirectEvent(Uri.parse(url)));
                    WebViewActivity.super.onBackPressed();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!SsoAuthManager.helper.isRedirectUri(failingUrl)) {
                    // Code -10 matches WebViewClient.ERROR_UNSUPPORTED_SCHEME; only such failures
                    // on the app's sharing scheme start a new clearing task with the link, and
                    // other errors are ignored.
                    if (errorCode == -10 && failingUrl.startsWith(WebViewActivity.this.getString(R.string.sharingScheme))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void updateItem(MenuItem menuItem, boolean available) {
        // Hiding and disabling together keeps a hidden item from being triggered.
        menuItem.setVisible(available);
        menuItem.setEnabled(available);
    }

    /**
     * The toolbar navigation button closes the screen at once and does not step back through web
     * history.
     */
    private void onDimmClick(View view) {
        finish();
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    @Override
    public void clearToolbarMenu(Toolbar toolbar) {
        super.clearToolbarMenu(toolbar);
        Menu menu = toolbar.getMenu();
        // Clearing first keeps a second call from adding duplicate items before options_webview is
        // inflated again.
        menu.clear();
        toolbar.inflateMenu(R.menu.options_webview);
        previousItem = menu.findItem(R.id.option_previous);
        nextItem = menu.findItem(R.id.option_next);
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);
        setupNavigationItems(menu);
        CastSession.setupMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through web history first and closes the screen only when no
        // earlier page exists.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.web_view_activity);
        mWebView = findViewById(R.id.webView);
        String string;
        // Without a url_tag extra no page loads and no WebViewClient is set, so the title and
        // items keep their defaults.
        if (getIntent() != null && getIntent().getExtras() != null && (string = getIntent().getExtras().getString("url_tag")) != null) {
            loadPage(mWebView, string);
        }
        setupToolbar();
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(this::onDimmClick);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Back and forward are handled here; any other item goes to PopupActivity.
        if (menuItem.getItemId() == R.id.option_previous) {
            navigateBack(mWebView, previousItem);
            return true;
        } else if (menuItem.getItemId() == R.id.option_next) {
            navigateForward(mWebView, nextItem);
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void onPopupResult(int i, Bundle bundle) {
    }
}
