/*
 * Drives the main activity under Robolectric and checks its toolbar title, web view page,
 * navigation menu, drawer, toasts and back-button behaviour. Each test gets a freshly set-up
 * activity from the Before method, which caches the views the tests read. Pages are checked
 * through the HTML last passed to loadDataWithBaseURL, compared with files read from the
 * activity's assets. The drawer's closing animation only advances when the main looper is idled
 * and computeScroll is called, so any drawer-state check must run after settleDrawer.
 */
package com.telmevel.gobyexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base of the documentation links that the web view client is expected to resolve to bundled
     * content pages instead of opening a browser.
     */
    private static final String DOCS = "https://stackoverflow.com/documentation/go/";
    private MainActivity activity;
    private Toolbar toolbar;
    private WebView webView;
    private DrawerLayout drawer;
    private Menu menu;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        toolbar = activity.findViewById(R.id.toolbar);
        webView = activity.findViewById(R.id.webView);
        drawer = activity.findViewById(R.id.drawer_layout);
        menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Returns the HTML of the last loadDataWithBaseURL call. This throws a NullPointerException if
     * nothing has been loaded yet.
     */
    private String page() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Reads an asset file whole as UTF-8, so it can be compared with the page HTML.
     */
    private String asset(String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Advances 40 × 20 ms = 800 ms of main-looper time, calling computeScroll after each step so
     * the drawer's scroll animation reaches its end state.
     */
    private void settleDrawer() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * The welcome page must carry the default HTML directly between the head and the first script
     * tag.
     */
    private void assertWelcome() {
        assertEquals("Go by example", toolbar.getTitle().toString());
        assertTrue(page().contains("</head><body>" + Constants.DEFAULT_HTML + "<script"));
    }

    @Test
    public void startShowsWelcomePageWithItsAssets() throws Exception {
        assertWelcome();
        // One menu item per bundled subject. Adding or removing a subject changes this count.
        assertEquals(75, menu.size());
        for (String path : new String[] {"css/reset.css", "css/app.css", "css/hljs.css", "js/hljs.js", "js/app.js"}) {
            assertTrue(path, page().contains("file:///android_asset/" + path));
        }
        assertFalse(asset("css/reset.css").isEmpty() || asset("css/app.css").isEmpty() || asset("img/golang.png").isEmpty()
                || asset("img/menu.png").isEmpty() || !asset("css/hljs.css").contains(".hljs"));
        assertTrue(asset("js/hljs.js").contains("hljs") && asset("js/app.js").contains("hljs.highlightAll()"));
    }

    @Test
    public void everySubjectOpensItsOwnPageAndClosesTheDrawer() throws Exception {
        // Opened without animation, so it is open immediately and each subject click must close
        // it.
        drawer.openDrawer(GravityCompat.START, false);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            menu.performIdentifierAction(item.getItemId(), 0);
            // Resource entry names such as "subject_374" lose their 8-character "subject_" prefix,
            // giving "374" for the content_374.html asset.
            String id = activity.getResources().getResourceEntryName(item.getItemId()).substring(8);
            String content = asset("contents/content_" + id + ".html");
            assertEquals(item.getTitle(), toolbar.getTitle());
            assertTrue(id, content.contains("<pre><code class=\"go\">"));
            assertTrue(id, page().contains("<body>" + content + "<script"));
            for (int j = 0; j < menu.size(); j++) {
                // Only the item just chosen may be checked, so each selection must clear the
                // previous check.
                assertEquals(i == j, menu.getItem(j).isChecked());
            }
        }
        // No subject may raise an error toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void documentationLinksOpenBundledPages() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The http scheme, the www host and the trailing slug are all accepted, and the numeric id
        // 390 selects content_390.html.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.stackoverflow.com/documentation/go/390/slices"));
        assertTrue(page().contains(asset("contents/content_390.html")));

        // With no slug after the id, the link is refused with a toast but still consumed.
        assertTrue(client.shouldOverrideUrlLoading(webView, DOCS + "390/"));
        assertEquals("This link is inaccessible.", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, DOCS + "99999/missing"));
        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast());
        // Failed links leave the previously loaded page in place.
        assertTrue(page().contains(asset("contents/content_390.html")));
    }

    @Test
    public void otherLinksGoToTheBrowser() {
        String url = "http://go.dev/doc/";
        // A non-documentation URL is consumed and handed on as an ACTION_VIEW intent carrying the
        // same URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenQuits() {
        // The Arrays subject is opened first so the back key has a non-welcome page to leave.
        menu.performIdentifierAction(R.id.subject_374, 0);
        settleDrawer();
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Arrays", toolbar.getTitle().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The second back press returns to the welcome page and warns instead of quitting, and
        // only the third press finishes the activity.
        activity.onBackPressed();
        assertWelcome();
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
