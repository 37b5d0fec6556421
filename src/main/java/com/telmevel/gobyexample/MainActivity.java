/*
 * Shows bundled HTML lessons in a WebView, chosen from a navigation drawer. A drawer pick maps the
 * item's menu id to an asset file name. openSubject then reads contents/<name>, getHTML wraps it
 * with the bundled CSS and scripts, and the WebView loads the result; defaultHTML does the same
 * for the welcome fragment. Links tapped inside a page are intercepted: matching documentation
 * links go back to a bundled file by their numeric id, and every other link goes to an external
 * viewer. The toolbar title follows the page, and back returns to the welcome page before exiting.
 */
package com.telmevel.gobyexample;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Its title is rewritten on each page change: the item title in onNavigationItemSelected, and
     * the app name in defaultHTML.
     */
    private Toolbar toolbar;
    private WebView webView;
    /**
     * Kept so onNavigationItemSelected can reset the checked state of every drawer item.
     */
    private NavigationView navigationView;
    private long lastBackTap = 0; // Used to check if you tap back button twice. If lastBackTap is less than 3 seconds ago and you tap once more, exit the application.
    private AdView mAdView;

    /**
     * The order matters: the toolbar must be set before the drawer toggle that draws on it.
     * defaultHTML runs last because it uses both toolbar and webView, which are only assigned
     * above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar, and syncState makes the icon match
        // whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // NavigationView
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // AdMob
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        // The request has no options set; loading runs asynchronously and does not hold up the
        // WebView setup below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Load content
        webView = findViewById(R.id.webView);
        // Both callbacks refer to the webView field, so it must stay assigned for as long as pages
        // can load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url){
                // Scrolls to the top after every load finishes, including the loads that
                // openSubject or defaultHTML start after a link tap.
                webView.loadUrl("javascript:window.scrollTo(0,0);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String _url) {
                String url = _url.trim();
                url = url.replace("http://", "https://");
                url = url.replace("https://www.stackoverflow.com", "https://stackoverflow.com");

                // Go documentation links are opened from the bundled contents
                if (url.startsWith("https://stackoverflow.com/documentation/go/")) {
                    // Group 1 captures the numeric id after /go/, and at least two more characters
                    // must follow a slash after it. For example,
                    // ".../documentation/go/1020/arrays" yields "1020", but
                    // ".../documentation/go/1020" alone does not match.
                    Pattern p = Pattern.compile("https:\\/\\/stackoverflow\\.com\\/documentation\\/go\\/([0-9]+)\\/[a-zA-Z0-9\\-].+");
                    Matcher m = p.matcher(url);
                    if (m.find()) {
                        try {
                            String contentID = m.group(1);
                            // The id becomes the asset name, so "1020" loads
                            // contents/content_1020.html, the same file the drawer item
                            // subject_1020 opens.
                            openSubject("content_" + contentID + ".html");
                            return true;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when a URL has the documentation prefix but no usable id. Returning
                    // true still stops the WebView from loading it.
                    Toast.makeText(MainActivity.this, "This link is inaccessible.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                else {
                    // Every other link is handed to whatever app handles ACTION_VIEW. This uses
                    // the original _url, not the normalised copy, and returning true keeps the
                    // WebView on its current page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(_url));
                    startActivity(intent);
                    return true;
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        // A transparent background lets the layout behind the WebView show through wherever the
        // page itself sets no background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript must be on for the bundled scripts that getHTML appends and for the
        // javascript: scroll in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        defaultHTML();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer and does nothing else. Otherwise each press
        // shows the welcome page before the exit check runs.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            defaultHTML();
            // Exits only if the previous press was under 3000 ms ago. A press at 10000 ms stores
            // 10000; a press at 12000 ms gives 10000 > 9000 and finishes, while a press at 14000
            // ms gives 10000 > 11000, which is false, so it stores 14000 and shows the toast
            // again.
            if (lastBackTap > System.currentTimeMillis() - 3000)
                finish();
            else {
                lastBackTap = System.currentTimeMillis();
                Toast.makeText(this, "Press back again to quit.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is the only path that changes both the lesson and the drawer's checked item. It updates
     * the title, loads the file, fixes the check marks and closes the drawer, in that order.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        toolbar.setTitle(item.getTitle());

        // An id that no case matches leaves this empty, so openSubject is asked for "contents/"
        // with no file name.
        String fileName = "";
        switch (id) {
            case R.id.subject_10065: fileName = "content_10065.html"; break;
            case R.id.subject_10161: fileName = "content_10161.html"; break;
            case R.id.subject_1020: fileName = "content_1020.html"; break;
            case R.id.subject_1033: fileName = "content_1033.html"; break;
            case R.id.subject_1047: fileName = "content_1047.html"; break;
            case R.id.subject_10557: fileName = "content_10557.html"; break;
            case R.id.subject_1097: fileName = "content_1097.html"; break;
            case R.id.subject_1221: fileName = "content_1221.html"; break;
            case R.id.subject_1234: fileName = "content_1234.html"; break;
            case R.id.subject_1239: fileName = "content_1239.html"; break;
            case R.id.subject_1263: fileName = "content_1263.html"; break;
            case R.id.subject_1273: fileName = "content_1273.html"; break;
            case R.id.subject_1342: fileName = "content_1342.html"; break;
            case R.id.subject_1402: fileName = "content_1402.html"; break;
            case R.id.subject_1422: fileName = "content_1422.html"; break;
            case R.id.subject_1846: fileName = "content_1846.html"; break;
            case R.id.subject_1854: fileName = "content_1854.html"; break;
            case R.id.subject_198: fileName = "content_198.html"; break;
            case R.id.subject_2503: fileName = "content_2503.html"; break;
            case R.id.subject_2595: fileName = "content_2595.html"; break;
            case R.id.subject_2607: fileName = "content_2607.html"; break;
            case R.id.subject_2718: fileName = "content_2718.html"; break;
            case R.id.subject_2741: fileName = "content_2741.html"; break;
            case R.id.subject_2743: fileName = "content_2743.html"; break;
            case R.id.subject_2795: fileName = "content_2795.html"; break;
            case R.id.subject_2851: fileName = "content_2851.html"; break;
            case R.id.subject_2865: fileName = "content_2865.html"; break;
            case R.id.subject_2938: fileName = "content_2938.html"; break;
            case R.id.subject_3539: fileName = "content_3539.html"; break;
            case R.id.subject_3724: fileName = "content_3724.html"; break;
            case R.id.subject_373: fileName = "content_373.html"; break;
            case R.id.subject_374: fileName = "content_374.html"; break;
            case R.id.subject_376: fileName = "content_376.html"; break;
            case R.id.subject_3888: fileName = "content_3888.html"; break;
            case R.id.subject_3890: fileName = "content_3890.html"; break;
            case R.id.subject_390: fileName = "content_390.html"; break;
            case R.id.subject_401: fileName = "content_401.html"; break;
            case R.id.subject_4023: fileName = "content_4023.html"; break;
            case R.id.subject_4182: fileName = "content_4182.html"; break;
            case R.id.subject_4350: fileName = "content_4350.html"; break;
            case R.id.subject_4492: fileName = "content_4492.html"; break;
            case R.id.subject_4497: fileName = "content_4497.html"; break;
            case R.id.subject_4647: fileName = "content_4647.html"; break;
            case R.id.subject_4828: fileName = "content_4828.html"; break;
            case R.id.subject_5776: fileName = "content_5776.html"; break;
            case R.id.subject_5818: fileName = "content_5818.html"; break;
            case R.id.subject_5912: fileName = "content_5912.html"; break;
            case R.id.subject_6069: fileName = "content_6069.html"; break;
            case R.id.subject_6125: fileName = "content_6125.html"; break;
            case R.id.subject_6213: fileName = "content_6213.html"; break;
            case R.id.subject_6379: fileName = "content_6379.html"; break;
            case R.id.subject_6455: fileName = "content_6455.html"; break;
            case R.id.subject_674: fileName = "content_674.html"; break;
            case R.id.subject_7000: fileName = "content_7000.html"; break;
            case R.id.subject_732: fileName = "content_732.html"; break;
            case R.id.subject_733: fileName = "content_733.html"; break;
            case R.id.subject_756: fileName = "content_756.html"; break;
            case R.id.subject_7748: fileName = "content_7748.html"; break;
            case R.id.subject_785: fileName = "content_785.html"; break;
            case R.id.subject_8592: fileName = "content_8592.html"; break;
            case R.id.subject_8599: fileName = "content_8599.html"; break;
            case R.id.subject_8801: fileName = "content_8801.html"; break;
            case R.id.subject_8820: fileName = "content_8820.html"; break;
            case R.id.subject_8860: fileName = "content_8860.html"; break;
            case R.id.subject_8898: fileName = "content_8898.html"; break;
            case R.id.subject_9150: fileName = "content_9150.html"; break;
            case R.id.subject_9343: fileName = "content_9343.html"; break;
            case R.id.subject_9463: fileName = "content_9463.html"; break;
            case R.id.subject_9666: fileName = "content_9666.html"; break;
            case R.id.subject_9729: fileName = "content_9729.html"; break;
            case R.id.subject_9741: fileName = "content_9741.html"; break;
            case R.id.subject_975: fileName = "content_975.html"; break;
            case R.id.subject_9776: fileName = "content_9776.html"; break;
            case R.id.subject_978: fileName = "content_978.html"; break;
            case R.id.subject_994: fileName = "content_994.html"; break;
        }
        openSubject(fileName);

        // NavigationView state
        Menu navMenu = navigationView.getMenu();
        // getItem walks only the top-level items of the menu. Every item is first made checkable
        // and unchecked, then only the one whose id matches the selection is checked again, so
        // exactly one visited item ends up checked.
        for (int i = 0; i < navMenu.size(); i++) {
            MenuItem menuItem = navMenu.getItem(i);
            menuItem.setCheckable(true).setChecked(false);
            menuItem.setChecked(menuItem.getItemId() == id);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a full page by plain concatenation around _content, with no escaping: the head links
     * the reset, app and highlighting stylesheets from assets.
     */
    private String getHTML(String _content) {
        String content = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" />" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />";
        content += "<link rel=\"stylesheet\" href=\"file:///android_asset/css/reset.css\" />";
        content += "<link rel=\"stylesheet\" href=\"file:///android_asset/css/app.css\" />";
        content += "<link rel=\"stylesheet\" href=\"file:///android_asset/css/hljs.css\" />";
        content += "</head><body>";
        content += _content;
        // The scripts are placed after the content so that, when they run, the lesson markup above
        // them is already parsed.
        content += "<script type=\"text/javascript\" src=\"file:///android_asset/js/hljs.js\"></script>";
        content += "<script type=\"text/javascript\" src=\"file:///android_asset/js/app.js\"></script>";
        content += "</body></html>";

        return content;
    }

    /**
     * Reads assets/contents/<fileName> into memory, wraps it with getHTML and loads it. Any
     * exception, including a missing file, prints the stack trace and shows a toast, and the
     * WebView keeps the page it had.
     */
    private void openSubject(String fileName) {
        try {
            AssetManager asset = getAssets();
            InputStream input = asset.open("contents/" + fileName);
            StringBuilder sb = new StringBuilder();

            // Try-with-resources closes the reader, and through it the asset stream, even when
            // reading fails partway.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line endings, so '\n' is added back to keep lines apart, for
                    // example inside code blocks.
                    sb.append(line).append('\n');
                }
            }

            String html = getHTML(sb.toString());
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.scrollTo(0, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the welcome page: it resets the title and loads Constants.DEFAULT_HTML through the
     * same wrapper as the lessons. It runs from onCreate and on every back press that finds the
     * drawer closed.
     */
    private void defaultHTML()
    {
        String html = Constants.DEFAULT_HTML;

        // The title goes back to the app name, undoing the lesson title set in
        // onNavigationItemSelected.
        toolbar.setTitle(getString(R.string.app_name));

        html = getHTML(html);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webView.scrollTo(0, 0);
    }
}
