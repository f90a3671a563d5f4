/*
 * Shows a screen of HTML text in a WebView under a toolbar, themed from stored preferences.
 * onCreate picks a colour theme and its day or night variant before inflating the layout, takes
 * the title and HTML body from the launching intent when present and otherwise from the stored
 * welcome preference, hides unused views, and reports a screen view to Google Analytics when a
 * tracking id is stored. A title in the intent sets openApp, so the home button then starts
 * StartActivity before finishing. isNetworkAvailable relies on json_activity, which onCreate
 * assigns first.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ninja.wpapp.shoppinglemanfr.R;

public class SecretActivity extends AppCompatActivity {

    /**
     * Set to this activity at the start of onCreate; isNetworkAvailable reaches the connectivity
     * service through it.
     */
    private Activity json_activity;
    /**
     * True only when the intent carried a title; decides whether the home button launches
     * StartActivity.
     */
    private boolean openApp = false;

    /**
     * True when there is an active network that is connected or still connecting; no active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity_manager = (ConnectivityManager) json_activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo active_network_info = connectivity_manager
                .getActiveNetworkInfo();
        final Boolean available_network = active_network_info != null && active_network_info.isConnectedOrConnecting();
        return available_network;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned before anything else so later calls such as isNetworkAvailable have a context.
        json_activity = this;

        // nightmode
        String color = new Custom(this).GetPref("theme");
        // A stored value of 0 selects the day variant of each theme; any other value selects
        // night.
        int nightmode = new Custom(this).Read("NIGHTMODE");

        // setTheme has to run before setContentView inflates the layout, or the views keep the
        // default theme. A theme name that matches no case falls to the default day/night pair.
        switch (color) {
            case "premium":
                final String ps =getString(R.string.premium_secondary);
                final String pp =getString(R.string.premium_primary);
                final String pst =getString(R.string.premium_status);

                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Premium);
                else
                    setTheme(R.style.AppTheme_night_Premium);
                break;
            case "blue":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Blue);
                else
                    setTheme(R.style.AppTheme_night_Blue);
                break;
            case "orangeblue":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Orangeblue);
                else
                    setTheme(R.style.AppTheme_night_Orangeblue);
                break;
            case "lime":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Lime);
                else
                    setTheme(R.style.AppTheme_night_Lime);
                break;
            case "redblack":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Redblack);
                else
                    setTheme(R.style.AppTheme_night_Redblack);
                break;
            case "rouge":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Rouge);
                else
                    setTheme(R.style.AppTheme_night_Rouge);
                break;
            case "vert":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Vert);
                else
                    setTheme(R.style.AppTheme_night_Vert);
                break;
            case "blueyellow":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Blueyellow);
                else
                    setTheme(R.style.AppTheme_night_Blueyellow);
                break;
            case "grisrouge":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Grisrouge);
                else
                    setTheme(R.style.AppTheme_night_Grisrouge);
                break;
            case "black":
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy_Black);
                else
                    setTheme(R.style.AppTheme_night_Black);
                break;
            default:
                if (nightmode==0)
                    setTheme(R.style.AppTheme_dayy);
                else
                    setTheme(R.style.AppTheme_night);
                break;
        }

        // Reset on every create, so only an intent with a title turns it on.
        openApp=false;
        Intent intent = getIntent();

        String title = getString(R.string.bienvenue);
        // A title extra replaces the welcome string in the toolbar.
        if(intent.getStringExtra("title")!=null){

            title= intent.getStringExtra("title");
            openApp=true;
        }

        setContentView(R.layout.about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar!=null){
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {

                getSupportActionBar().setTitle(title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // On Lollipop and later the status bar is made fully transparent and the toolbar is
            // padded by the system status bar height, so its content sits below the status bar
            // while its background extends under it. If that platform dimension is not found the
            // padding stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0x00000000);
                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
        }
        // The app-name, version and rate views of the shared layout are hidden, leaving only the
        // toolbar and the WebView.
        TextView appname = (TextView) findViewById(R.id.hidemeplease);
        if (appname!=null){
            appname.setVisibility(View.GONE);
        }

        WebView view = (WebView) findViewById(R.id.webview);
        // Stored welcome HTML, used only when the intent has no texte extra.
        String html = new Custom(this).GetPref("bienvenue");

        String htmlx="";
        // Either source is wrapped in a minimal HTML document; in night mode an appended style
        // block forces a black background and white text.
        if(intent.getStringExtra("texte")!=null){
                htmlx= intent.getStringExtra("texte");

            if (nightmode==0)
                html="<!DOCTYPE html><html><body>"+ htmlx +"</body></html>";
            else
                html="<!DOCTYPE html><html><body>"+ htmlx +"<style type='text/css'>body{background:#000;color:white!important}</style></body></html>";
        }else{
            if (nightmode==0)
                html="<!DOCTYPE html><html><body>"+ html +"</body></html>";
            else
                html="<!DOCTYPE html><html><body>"+ html +"<style type='text/css'>body{background:#000;color:white!important}</style></body></html>";
        }

        if (view!=null) {
            // Enables the application cache under the app's cache directory; when offline, cached
            // content is preferred over the network so a previously loaded page can still show.
            final WebSettings webSettings = view.getSettings();
            webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            view.getSettings().setAllowFileAccess(true);
            view.getSettings().setAppCacheEnabled(true);
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            if(!isNetworkAvailable()) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // The HTML string is loaded directly as UTF-8 with an empty base URL and history URL.
            view.loadDataWithBaseURL("",html, "text/html", "UTF-8", "");
        }

        TextView versionName = (TextView) findViewById(R.id.version);
        if (versionName!=null) {
            versionName.setVisibility(View.GONE);
        }

        TextView rateme = (TextView) findViewById(R.id.rateme);
        if (rateme!=null) {
            rateme.setVisibility(View.GONE);
        }

        // Analytics run only when a tracking id is stored; hits are dispatched every 1800 seconds
        // and uncaught exceptions are reported as well.
        String ua= new Custom(this).GetPref("ua");
        if(!ua.equals("")){
            // [GOOGLE ANALYTICS: Retrieve GA Tracker.]
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            ga.setLocalDispatchPeriod(1800);
            Tracker t = ga.newTracker(ua);
            t.enableExceptionReporting(true);
            t.setScreenName(getString(R.string.welcome));
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(openApp) {
                    final Intent intent = new Intent(json_activity,
                            StartActivity.class);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(0,0);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }
    }

}
