/*
 * Shows an about screen styled from stored preferences. onCreate must pick the theme before
 * setContentView, so it first maps the stored theme name and night-mode flag to a style and a link
 * colour. It then sets up the toolbar, shows the version, and renders the stored "mentions" HTML
 * in a WebView with links in that colour. It also opens the store listing from the rate link and
 * sends one analytics screen view when a tracking ID is stored. onOptionsItemSelected closes the
 * screen on Up, and onResume makes the toolbar visible and opaque again.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ninja.wpapp.shoppinglemanfr.R;

public class AboutActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; isNetworkAvailable reads system services through it, so it
     * must only run after that assignment.
     */
    private Activity json_activity;

    /**
     * Returns true only when there is an active network that is connected or connecting; a null
     * active network (for example airplane mode) gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) json_activity.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        json_activity = this;

        String proxy_theme = new Custom(this).GetPref("theme");
        String action_color;
        // A value of 0 selects the day style; any other value selects the night style.
        int nightmode = new Custom(this).Read("NIGHTMODE");

        // Each branch sets both the style and action_color, the link colour injected into the HTML
        // later; day and night variants of a theme share the same colour and differ only in style.
        switch (proxy_theme) {


            case "black":
                if(nightmode == 0)
                {
                    setTheme(R.style.AppTheme_dayy_Black);
                    action_color = "#000000";
                }
                else {
                    setTheme(R.style.AppTheme_night_Black);
                    action_color = "#000000";
                }
                break;
            case "orangeblue":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Orangeblue);
                action_color = "#536dfe";
            }
            else {
                setTheme(R.style.AppTheme_night_Orangeblue);
                action_color = "#536dfe";
            }
                break;
            case "lime":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Lime);
                action_color = "#ff4081";
            }
            else {
                setTheme(R.style.AppTheme_night_Lime);
                action_color = "#ff4081";
            }
                break;
            case "redblack":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Redblack);
                action_color = "#000000";
            }
            else {
                setTheme(R.style.AppTheme_night_Redblack);
                action_color = "#000000";
            }
                break;
            case "rouge":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Rouge);
                action_color = "#8BC34A";
            }
            else {
                setTheme(R.style.AppTheme_night_Rouge);
                action_color = "#8BC34A";
            }
                break;
            case "vert":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Vert);
                action_color = "#A62A54";
            }
            else {
                setTheme(R.style.AppTheme_night_Vert);
                action_color = "#A62A54";
            }
                break;
            case "blueyellow":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Blueyellow);
                action_color = "#ffeb3b";
            }
            else {
                setTheme(R.style.AppTheme_night_Blueyellow);
                action_color = "#ffeb3b";
            }
                break;
            case "grisrouge":if(nightmode == 0)
            {
                setTheme(R.style.AppTheme_dayy_Grisrouge);
                action_color = "#ea5758";
            }
            else {
                setTheme(R.style.AppTheme_night_Grisrouge);
                action_color = "#ea5758";
            }
                break;
            case "premium":
                // Unlike the other themes, the link colour comes from a string resource rather
                // than a literal.
                action_color = getString(R.string.premium_secondary);
                String statusbar_color = getString(R.string.premium_primary);
                String menu_color = getString(R.string.premium_status);

                if(nightmode == 0)
                {
                    setTheme(R.style.AppTheme_dayy_Premium);
                }
                else {
                    setTheme(R.style.AppTheme_night_Premium);
                }
                break;
            case "blue":
                if(nightmode == 0)
                {
                    setTheme(R.style.AppTheme_dayy_Blue);
                    action_color = "#FF5252";
                }
                else {
                    setTheme(R.style.AppTheme_night_Blue);
                    action_color = "#FF5252";
                }
                break;
            // Any theme name not matched above falls back to the base day or night style with link
            // colour #0099ff.
            default:
                if(nightmode == 0)
                {
                    setTheme(R.style.AppTheme_dayy);
                    action_color = "#0099ff";
                }
                else {
                    setTheme(R.style.AppTheme_night);
                    action_color = "#0099ff";
                }

                break;
        }

        setContentView(R.layout.about);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            // 255 is full opacity, so the toolbar background is drawn solid.
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.a_propos));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // From API 21 on, the status bar is made transparent and the toolbar is padded down by
            // the system status_bar_height dimension so its content does not sit under the status
            // bar; if that dimension is not found, the padding stays 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = getWindow();
                window.setStatusBarColor(0);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusbar_height = 0;
                if (resourceId > 0) {
                    statusbar_height = getResources().getDimensionPixelSize(resourceId);
                }
                toolbar.setPadding(0,statusbar_height,0,0);
            }
        }

        // On NameNotFoundException pInfo stays null, so version stays null and the version
        // TextView is given null text.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        // For example versionName "1.2" and versionCode 12 give "1.2 (12)".
        if(pInfo != null)
            version = pInfo.versionName + " (" + pInfo.versionCode + ")";

        WebView w = (WebView) findViewById(R.id.webview);

        if( w != null ) {
            // Pages load normally while online; when isNetworkAvailable is false the cache mode
            // switches to LOAD_CACHE_ELSE_NETWORK so cached resources are used before trying the
            // network.
            w.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            w.getSettings().setAllowFileAccess(true);
            w.getSettings().setAppCacheEnabled(true);
            w.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            if (!isNetworkAvailable()) { // loading offline
                w.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }


            // The stored mentions text goes into the body unchanged; the appended style tag
            // colours links with action_color, and night mode also adds a black background with
            // white text.
            String mentions = new Custom(this).GetPref("mentions");
            String htmlData;
            if(nightmode == 0)
            {
                htmlData = "<!DOCTYPE html><html><body>"+ mentions+"<style type='text/css'>a{color:"+action_color+"}</style></body></html>";
            }
            else {
                htmlData = "<!DOCTYPE html><html><body>"+ mentions+"<style type='text/css'>a{color:"+action_color+"}body{background:#000;color:white!important}</style></body></html>";
            }
            w.getSettings().setAllowFileAccess(true);
            w.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
        }

        final TextView tw = (TextView) findViewById(R.id.version);
        if( tw != null )
            tw.setText(version);

        TextView tw2 = (TextView) findViewById(R.id.rateme);
        if( tw2 != null ) {
            // Tries the store URI built from market_uri plus app_uri; if no app can handle it,
            // ActivityNotFoundException is caught and the same app_uri is opened under http_uri in
            // a browser instead.
            tw2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(getString(R.string.market_uri) + getString(R.string.app_uri));
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.http_uri) + getString(R.string.app_uri))));
                    }
                }
            });
        }

        String myTrackingID = new Custom(this).GetPref("ua");

        // Analytics runs only when a tracking ID is stored; the local dispatch period of 1800
        // seconds batches hits, exceptions are reported, and one screen view named by a_propos_ga
        // is sent.
        if(!myTrackingID.equals("")){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);

            Tracker tracker = analytics.newTracker(myTrackingID);
            tracker.enableExceptionReporting(true);
            tracker.setScreenName(getString(R.string.a_propos_ga));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Passing 0, 0 removes the closing animation.
                overridePendingTransition(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Restores toolbar visibility and full opacity each time the screen returns to the
        // foreground.
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }
    }
}
