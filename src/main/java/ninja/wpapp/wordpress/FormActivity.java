/*
 * Opens a web page on a themed screen. It picks the theme before inflating the layout, takes the
 * toolbar title from the "preloadTitre" extra or else the "app_name_" preference, hides the about
 * layout's own texts, and loads the page into a WebView with JavaScript on. The Up arrow only
 * closes the screen, with no animation.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ninja.wpapp.shoppinglemanfr.R;

/**
 * Shows a web page inside the app: the "permalink" extra's address, or else the site's page with
 * the "ID" extra. Reuses the about layout and hides its texts.
 */
public class FormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Custom custom = new Custom(this);

        // nightmode
        String color = custom.GetPref("theme");
        // 0 means day; any other stored value picks the night variant of the chosen theme.
        int nightmode = custom.Read("NIGHTMODE");

        // setTheme has to run before setContentView, or the views are inflated with the manifest's
        // theme. An empty or unknown theme name falls through to the default day and night pair.
        switch (color) {
            case "premium":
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

        Intent intent = getIntent();

        // The preference is the fallback; a non-null "preloadTitre" extra replaces it.
        String title = custom.GetPref("app_name_");
        if (intent.getStringExtra("preloadTitre") != null) {
            title = intent.getStringExtra("preloadTitre");
        }

        setContentView(R.layout.about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar!=null){
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {

                // The title is set only after setSupportActionBar, since getSupportActionBar
                // returns null until a toolbar is installed.
                getSupportActionBar().setTitle(title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // From Lollipop on, the status bar is made transparent (alpha 0) and the toolbar is
            // padded down by the system's status_bar_height so its title is not drawn beneath it.
            // If that dimen is not found, the padding stays 0.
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
        // The about layout's texts are not used here.
        for (int id : new int[]{R.id.hidemeplease, R.id.version, R.id.rateme}) {
            View text = findViewById(id);
            // The check keeps this working if the layout lacks one of these views.
            if (text!=null) {
                text.setVisibility(View.GONE);
            }
        }

        // Example: ID "12" opens mainUrl + "?page_id=12".
        String url = intent.getStringExtra("permalink");
        if (url == null) {
            url = custom.GetPref("mainUrl") + "?page_id=" + intent.getStringExtra("ID");
        }

        WebView view = (WebView) findViewById(R.id.webview);
        if (view!=null) {
            // Pages that need scripts would not run with the WebView's default settings, which
            // leave JavaScript off.
            view.getSettings().setJavaScriptEnabled(true);
            // Links open in this WebView, not in a browser.
            view.setWebViewClient(new WebViewClient());
            view.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow turned on with setDisplayHomeAsUpEnabled above.
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Zero for both animations, right after finish, makes the screen vanish without the
            // close transition.
            overridePendingTransition(0,0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
