/*
 * Decides how the app starts and what it shows first. onCreate picks the site address from a
 * built-in resource, from a "baseurl" extra or from a URL dialog, and restarts itself once one is
 * stored. It then applies the saved theme and builds the list URL for the PAGE_ID extra. If the
 * stored configuration matches the installed version, or a PAGE_ID was passed, it opens
 * ListActivity or ReadActivity straight away. Otherwise LoadData fetches the configuration JSON in
 * the background, stores menus, options and ad ids through Custom, and then moves on, first
 * showing an AdBuddiz or AdMob interstitial if one is configured.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

/**
 * Launcher screen; it either routes on at once or stays visible with a progress view while the
 * configuration loads.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Feed URL chosen in onCreate from PAGE_ID; LoadData reuses it as the target of the
     * recent-posts list.
     */
    String url = "";
    /**
     * Screen title passed along with url; it stays empty when a category id has no matching menu
     * entry.
     */
    String titleIsDefined = "";
    /**
     * Created in onCreate's load path before LoadData runs, because onPostExecute sets the splash
     * ad unit on this instance.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set to this in onCreate before LoadData starts; getLocale, JSONParser and the drawable
     * lookups all read resources through it.
     */
    Activity json_activity;
    /**
     * versionName of the installed package, or null if the lookup failed; LoadData stores it so
     * the next launch can skip the fetch.
     */
    String version;
    /**
     * Preference helper built first in onCreate; every read and write of settings and cached menu
     * arrays goes through it.
     */
    Custom custom;

    /**
     * Returns a new array one longer with e appended, so callers must reassign the result; for
     * example {3, 5} with 7 gives {3, 5, 7}. Each call copies the whole array, which suits the
     * small menu lists built here.
     */
    static int[] addElement(int[] a, int e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    /**
     * String twin of addElement, with the same copy-and-append rule and the same need to reassign
     * the returned array.
     */
    static String[] addElementString(String[] a, String e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    /**
     * True only when Play services reports SUCCESS; any other status, such as missing or out of
     * date, makes LoadData skip push registration.
     */
    final boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Reads the locale through json_activity, so it only works after onCreate has assigned that
     * field; the result looks like "fr_FR", which LoadData tests with contains("fr").
     */
    final String getLocale() {
        Configuration config = json_activity.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        return sysLocale.toString();
    }

    /**
     * Runs as a chain of gates: pick or ask for a site, apply the theme, build the target URL,
     * then either route at once or start LoadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        super.onCreate(savedInstanceState);
        custom = new Custom(this);

        // LANGUE SYSTEME
        if (!custom.GetPref("force_locale").equals("")) {
            // Applies a stored forced language to the base context before any string or layout is
            // used; an empty preference means the system language is kept.
            String locale = custom.GetPref("force_locale");
            Locale locale_ = new Locale(locale);
            Locale.setDefault(locale_);
            Configuration config = new Configuration();
            config.locale = locale_;
            getBaseContext().getResources().updateConfiguration(config, null);
        }

        // SITE
        String sitePackageUrl = getString(R.string.site);
        // An empty mainUrl means no site has been stored yet, which sends the code below into the
        // site-selection branch.
        String sitePrefUrl = custom.GetPref("mainUrl");

        // Seeds the display name only the first time, so a name saved earlier from an "appname"
        // extra is kept.
        if (custom.GetPref("app_name_").equals("")) {
            custom.SavePref("app_name_", getString(R.string.app_name));
        }

        Intent intent = getIntent();
        // -9999 works as a sentinel for a missing PAGE_ID, because the default is returned when
        // the extra is absent.
        boolean doload = true;

        // Without a built-in site and without a page to open, only load once a site was chosen
        if (getString(R.string.site).equals("") && intent.getIntExtra("PAGE_ID", -9999) == -9999) {
            doload = intent.getBooleanExtra("load", false);
        }

        // Entered when no site is stored, or when the caller did not ask for a load; a built-in
        // site then only refreshes mainUrl.
        if (sitePrefUrl.equals("") || !doload) {

            // Resets the display name to the resource value; the "appname" extra below may replace
            // it again.
            custom.SavePref("app_name_", getString(R.string.app_name));

            if (sitePackageUrl.equals("")) {

                // A caller may pass the site directly; the activity then saves it and relaunches
                // itself with load=true instead of showing the dialog.
                if (intent.getStringExtra("baseurl") != null) {

                    String newUrl = intent.getStringExtra("baseurl");
                    String newName = intent.getStringExtra("appname");

                    // An empty appname extra leaves the resource name in place.
                    if (!newName.equals("")) {custom.SavePref("app_name_", newName);}

                    // Ensures one trailing slash so the API paths can be appended directly: "abc"
                    // becomes "abc/", "abc/" is unchanged and an empty string stays empty.
                    if (newUrl.length() > 0 && newUrl.charAt(newUrl.length() - 1) != '/') {
                        newUrl += "/";
                    }
                    // mainUrl drives every request; mainUrl_visuel is the copy that pre-fills the
                    // URL dialog on a later launch.
                    custom.SavePref("mainUrl", newUrl);
                    custom.SavePref("mainUrl_visuel", newUrl);
                    Intent intent2 = this.getIntent();
                    // NEW_TASK together with CLEAR_TASK makes the relaunched copy the only
                    // activity in a fresh task, so Back does not return to this instance.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.putExtra("load", true);
                    finish();
                    startActivity(intent2);

                } else {

                    // Declared final so the OK listener below can read the typed text.
                    final EditText text;

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.entersite));

                    // Set an EditText view to get user input
                    text = new EditText(this);

                    // Pre-fills the last address the user entered, so a mistyped site can be
                    // corrected instead of retyped.
                    text.setText(custom.GetPref("mainUrl_visuel"));
                    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

                    alert.setView(text);

                    // Applies the same trailing-slash rule as the extra path, then restarts with
                    // load=true so the next onCreate goes past the selection gate.
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String newUrl = text.getText().toString();
                            if (newUrl.length() > 0 && newUrl.charAt(newUrl.length() - 1) != '/') {
                                newUrl += "/";
                            }
                            custom.SavePref("mainUrl", newUrl);
                            custom.SavePref("mainUrl_visuel", newUrl);
                            Intent intent = getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("load", true);
                            finish();
                            startActivity(intent);
                        }
                    });
                    alert.show();
                    // Nothing loads while the dialog is open; loading only resumes in the
                    // relaunched activity.
                    doload =false;
                }
            } else {
                // With a built-in site the resource always overwrites mainUrl, and doload stays
                // true so loading continues in this same call.
                custom.SavePref("mainUrl", getString(R.string.site));
            }
        }

        // Must be assigned before LoadData starts, since doInBackground and onPostExecute reach
        // resources through this field.
        json_activity = this;

        // LOAD
        if (doload) {

            // LANGUE PREFERENCE
            if (!custom.GetPref("force_locale").equals(""))  {
                // Applied a second time on the load path, so the configuration used from here on
                // carries the forced language.
                String locale = custom.GetPref("force_locale");
                Locale locale_ = new Locale(locale);
                Locale.setDefault(locale_);
                Configuration config = new Configuration();
                config.locale = locale_;
                getBaseContext().getResources().updateConfiguration(config, null);
            }

            // DESIGN
            String couleur_a = "";

            // NIGHTMODE 0 selects the day style of each theme, and any other value selects the
            // night style.
            Integer night = custom.Read("NIGHTMODE");

            // setTheme has to run before setContentView below inflates R.layout.start, or the
            // style is not applied to that layout. couleur_a is the background colour given to
            // that layout.
            String theme = custom.GetPref("theme");
            switch (theme) {
                case "black":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Black);
                        couleur_a = "#818286";
                    } else {
                        setTheme(R.style.AppTheme_night_Black);
                        couleur_a = "#818286";
                    }
                    break;
                case "vert":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Vert);
                        couleur_a = "#4CAF50";
                    } else {
                        setTheme(R.style.AppTheme_night_Vert);
                        couleur_a = "#4CAF50";
                    }
                    break;
                case "rouge":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Rouge);
                        couleur_a = "#F44336";
                    } else {
                        setTheme(R.style.AppTheme_night_Rouge);
                        couleur_a = "#F44336";
                    }
                    break;
                case "redblack":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Redblack);
                        couleur_a = "#f44336";
                    } else {
                        setTheme(R.style.AppTheme_night_Redblack);
                        couleur_a = "#f44336";
                    }
                    break;
                case "orangeblue":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Orangeblue);
                        couleur_a = "#ff9800";
                    } else {
                        setTheme(R.style.AppTheme_night_Orangeblue);
                        couleur_a = "#ff9800";
                    }
                    break;
                case "grisrouge":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Grisrouge);
                        couleur_a = "#607D8B";
                    } else {
                        setTheme(R.style.AppTheme_night_Grisrouge);
                        couleur_a = "#607D8B";
                    }
                    break;
                case "blueyellow":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Blueyellow);
                        couleur_a = "#2196f3";
                    } else {
                        setTheme(R.style.AppTheme_night_Blueyellow);
                        couleur_a = "#2196f3";
                    }
                    break;
                case "lime":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Lime);
                        couleur_a = "#cddc39";
                    } else {
                        setTheme(R.style.AppTheme_night_Lime);
                        couleur_a = "#cddc39";
                    }
                    break;
                case "blue":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Blue);
                        couleur_a = "#03A9F4";
                    } else {
                        setTheme(R.style.AppTheme_night_Blue);
                        couleur_a = "#03A9F4";
                    }
                    break;
                case "premium":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Premium);
                    } else {
                        setTheme(R.style.AppTheme_night_Premium);
                    }
                    // Only the premium theme takes its background colour from a resource instead
                    // of a fixed hex value.
                    couleur_a  = getString(R.string.premium_primary);
                    break;
                // An unknown or empty theme name falls back to the base style with a white
                // background; LoadData later stores "blue" when the config gives no theme.
                default:

                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy);
                        couleur_a = "#ffffff";
                    } else {
                        setTheme(R.style.AppTheme_night);
                        couleur_a = "#ffffff";
                    }

                    break;
            }

            // Marks the home request (PAGE_ID 0 or absent), the only case where a configured home
            // page may replace the recent list.
            boolean isbyPage = false;

            // Created here and filled in later, once LoadData knows the splash ad unit id.
            mInterstitialAd = new InterstitialAd(this);

            // ID CATEGORIE

            intent = getIntent();
            // PAGE_ID -2, -1 and 0 are special views; any other value is a category id looked up
            // in the cached menu.
            int currentitem = intent.getIntExtra("PAGE_ID", 0);

            if (currentitem == 0) {
                isbyPage = true;
            }

            custom.Write("currentitem", currentitem);

            // Writes currentitem before the branches; the 0 and category cases overwrite it below,
            // to -99 and to a menu index.
            if (currentitem == -2) {

                // The "!00000!" segment sits between the custom-list path and the stored
                // EXCLUDE_CAT value in the request path.
                url = custom.GetPref("mainUrl") + getString(R.string.api_url_custom) + "!00000!" + custom.GetPref("EXCLUDE_CAT") + "/";
                titleIsDefined = getString(R.string.recent);
            } else if (currentitem == -1) {

                // Favorites are requested by appending the stored FAVORIS value directly to the
                // favorites path.
                url = custom.GetPref("mainUrl") + getString(R.string.api_url_fav) + custom.GetPref("FAVORIS") + "/";
                titleIsDefined = getString(R.string.favorites);
            } else if (currentitem == 0) {

                // Home is stored as -99 rather than 0, so currentitem 0 can stand for the first
                // menu index in the category branch.
                custom.Write("currentitem", -99);
                url = custom.GetPref("mainUrl") + getString(R.string.api_url_recent) + "/";
                titleIsDefined = getString(R.string.arecent);
            } else {

                // Category URLs end with the numeric id plus a slash, for example id 12 gives
                // "...bycat path" + "12/".
                url = custom.GetPref("mainUrl") + getString(R.string.api_url_bycat) + currentitem + "/";

                String[] MENU_TITLE = custom.ReadStringArray("MENU_TITLE");
                String[] MENU_TYPE = custom.ReadStringArray("MENU_TYPE");
                int[] MENU_ID = custom.ReadIntArray("MENU_ID");

                // MENU_ID, MENU_TYPE and MENU_TITLE are parallel arrays written by LoadData. With
                // MENU_ID {0, 12}, MENU_TYPE {"link", "cat"} and PAGE_ID 12, index 1 matches, so
                // the title becomes MENU_TITLE[1] and currentitem becomes 1. When several entries
                // match, the last one wins.
                for (int menuID = 0; menuID <  MENU_ID.length; menuID++) {
                    if ((MENU_ID[menuID]==currentitem) && (MENU_TYPE[menuID].equals("cat")))  {
                        titleIsDefined = MENU_TITLE[menuID];
                        custom.Write("currentitem", menuID);
                    }
                }
            }

            // VERSION

            PackageInfo packageInfo = null;
            // A failed lookup only prints the stack trace; version then stays null.
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // A null version never equals the stored version string, so a failed lookup always
            // forces the configuration to be fetched again.
            version = (packageInfo != null) ? packageInfo.versionName : null;
            Integer versionIsDefined = custom.ReadTest("MENU_TITLE");

            // Routes at once when ReadTest on MENU_TITLE gives at least 1 and the stored version
            // matches, or when any PAGE_ID extra is present (-999 is the missing-extra sentinel).
            // Otherwise the configuration is fetched.
            if (((versionIsDefined >= 1) && (custom.GetPref("version").equals(version))) || (intent.getIntExtra("PAGE_ID", -999) != -999) ) {

                // A configured home page only replaces the recent list for the home request; a
                // PAGE_ID for a specific view always opens that view.
                if ((!custom.GetPref("pageAsHome").equals(""))  && (isbyPage)) {
                    Intent intent2;

                    // A "cat_" prefix marks a category as home: "cat_7" becomes the bycat URL
                    // ending in "7/" and opens a list. Any other value is passed to ReadActivity
                    // as a page ID.
                    if (custom.GetPref("pageAsHome").contains("cat_")) {

                        url = custom.GetPref("mainUrl") + getString(R.string.api_url_bycat) + custom.GetPref("pageAsHome").replace("cat_","") + "/";
                        titleIsDefined = custom.GetPref("pageashometitle");

                        intent2 = new Intent(StartActivity.this, ListActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("url", url);
                        intent2.putExtra("thisisthetitle", titleIsDefined);
                    } else{
                        intent2 = new Intent(StartActivity.this, ReadActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("preloadTitre", custom.GetPref("pageashometitle"));
                        intent2.putExtra("ID", custom.GetPref("pageAsHome"));
                        intent2.putExtra("isPage", "1");
                    }
                    // setFlags replaces the CLEAR_TOP added above with CLEAR_TOP plus
                    // NO_ANIMATION.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent2);
                    finish();
                    // Zero enter and exit animations, so the launcher disappears without a visible
                    // transition.
                    overridePendingTransition(0, 0);
                } else {
                    // Without a home page the list opens on the URL and title chosen from PAGE_ID
                    // above.
                    Intent intent2 = new Intent(StartActivity.this, ListActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("url", url);
                    intent2.putExtra("thisisthetitle", titleIsDefined);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent2);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {

                // The start layout is only inflated on the fetch path; the routing branches above
                // finish without drawing anything.
                setContentView(R.layout.start);
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainbackground);

                if (rl!=null) {
                    // parseColor needs a "#RRGGBB"-style value; for the premium theme that must
                    // come from the resource string.
                    rl.setBackgroundColor(Color.parseColor(couleur_a));
                }

                String urlConfig = custom.GetPref("mainUrl") + getString(R.string.api_url_category);
                // Builds a cache key from the config URL by turning "://", "." and "/" into "_"
                // and then "_bycat_0" into "_recent"; for example "x.y/api/bycat/0" becomes
                // "x_y_api_bycat_0", then "x_y_api_recent".
                String urlConfigTest = urlConfig.replace("://", "_").replace(".", "_").replace("/", "_").replace("_bycat_0","_recent");
                // Clears that cache entry just before the configuration request below is made.
                custom.ResetCache(urlConfigTest);

                // Handing over the activity lets the task read its fields and write back url and
                // titleIsDefined once the response arrives.
                new LoadData(StartActivity.this).execute(custom.GetPref("mainUrl") + getString(R.string.api_url_category));
            }

        }
    }

/**
 * Static nested task that keeps an explicit reference to the launching activity; the network read
 * runs off the main thread and all preference writes and navigation run in onPostExecute.
 */
static class LoadData extends AsyncTask<String, Void, JSONObject> {

    /**
     * Strong reference to the activity, used for preferences, resources, views and navigation once
     * the fetch completes.
     */
    final StartActivity activity;

    public LoadData(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Runs on a worker thread; only the first URL passed to execute is fetched, and a null
        // result is handled in onPostExecute.
        JSONParser jParser = new JSONParser(activity.json_activity);
        return jParser.getJSONFromUrl(params[0]);
    }

    /**
     * Runs on the UI thread. A null result shows the failure view (and, without a built-in site,
     * opens a help page); a parsed result stores the settings and menus and then routes on.
     */
    @Override
    protected void onPostExecute(JSONObject json) {

        String feat_form = "";
        String feat_form_title = "";
        String feat_form_icon = "";
        String feat_form_type = "";

        // Start empty and grow through addElement so each menu and subscribe array ends up with
        // exactly one slot per JSON entry.
        String[] MENU_TITLE = new String[0];
        String[] MENU_LINK_FINAL = new String[0];
        String[] MENU_TYPE = new String[0];
        int[] MENU_ICON = new int[0];
        int[] MENU_ID = new int[0];
        String[] SUBSCRIBE_NAME = new String[0];
        int[] SUBSCRIBE_ID = new int[0];

        if (json != null) {
            int menuID;

            // CONFIG / SUBSCRIBE / MENU //////////////////////

            try {
                // getJSONArray and getString throw when a key is missing, which drops straight to
                // the catch block, so every key read here is required.
                JSONArray configs = json.getJSONArray("config");

                for(int i = 0; i < configs.length(); i++){
                    JSONObject c = configs.getJSONObject(i);

                    // TYPE D'AFFICHAGE
                    if (activity.custom.GetPref("type_de_vue").equals("")) {
                        // The list size is taken from the config only once, while type_de_vue is
                        // empty; after that the user's TYPE_DE_VUE choice is kept. "big" maps to
                        // 0, any other value to 1.
                        activity.custom.SavePref("type_de_vue","1");
                        if (c.getString("list_default_size").equals("big")) {
                            activity.custom.Write("TYPE_DE_VUE", 0);
                        } else {
                            activity.custom.Write("TYPE_DE_VUE", 1);
                        }
                    }

                    // WEBVIEW
                    if (c.getString("webview").equals("1")) {
                        // Stored as 1 only for the exact string "1"; every other value counts as
                        // off.
                        activity.custom.Write("webview", 1);
                    } else {
                        activity.custom.Write("webview", 0);
                    }

                    // RATE

                    activity.custom.SavePref("titrerate", c.getString("rating_title"));
                    activity.custom.SavePref("texterate", c.getString("rating_texte"));
                    activity.custom.SavePref("seuilrate", c.getString("rating_seuil"));

                    // ACCUEIL

                    if (c.getString("home_page").equals("false")) {activity.custom.SavePref("pageAsHome", "");} else {
                        // The string "false" means no home page and is stored as empty, which both
                        // routing checks read as "open the recent list".
                        activity.custom.SavePref("pageAsHome", c.getString("home_page"));
                    }
                    activity.custom.SavePref("pageashometitle", c.getString("home_title"));
                    activity.custom.SavePref("pageashomeicon", c.getString("home_icon"));

                    // TIERS

                    activity.custom.SavePref("bee", c.getString("spambee"));

                    activity.custom.SavePref("projectid", c.getString("third_party_push"));

                    // Without a built-in site a fixed analytics value is stored instead of the
                    // config's own id.
                    if (activity.getString(R.string.site).equals("")) {
                        activity.custom.SavePref("ua", "UA-00000000-0");
                    } else {
                        activity.custom.SavePref("ua", c.getString("third_party_analytics"));}

                    activity.custom.SavePref("admob_t", c.getString("third_party_admob_top"));
                    activity.custom.SavePref("admob_b", c.getString("third_party_admob_bottom"));
                    activity.custom.SavePref("admob_splash", c.getString("third_party_admob_splash"));
                    activity.custom.SavePref("admob_float", c.getString("third_party_admob_float"));
                    activity.custom.SavePref("adbuddiz", c.getString("third_party_adbuddiz"));

                    // OPTIONS

                    activity.custom.SavePref("similaire", c.getString("show_similar"));
                    activity.custom.SavePref("bio", c.getString("show_bio"));
                    activity.custom.SavePref("share", c.getString("show_share"));
                    activity.custom.SavePref("show_search", c.getString("show_search"));
                    activity.custom.SavePref("show_share", c.getString("show_share"));
                    activity.custom.SavePref("show_abonnement", c.getString("show_abonnement"));
                    activity.custom.SavePref("show_favori", c.getString("show_favori"));
                    activity.custom.SavePref("commentaire", c.getString("show_comments"));
                    activity.custom.SavePref("show_browser", c.getString("show_browser"));
                    activity.custom.SavePref("show_avatar", c.getString("show_avatar"));
                    activity.custom.SavePref("show_date", c.getString("show_date"));
                    activity.custom.SavePref("bienvenue", c.getString("page_welcome"));
                    activity.custom.SavePref("mentions", c.getString("page_about"));

                    // maxID is taken from the config only while the stored value equals 1 and the
                    // config value is not empty; parseInt then needs a plain decimal integer.
                    if ((activity.custom.Read("maxID").equals(1)) && (!c.getString("maxID").equals(""))) {
                        activity.custom.Write("maxID", Integer.parseInt(c.getString("maxID")));
                    }

                    // An empty theme falls back to "blue", which onCreate's switch maps to the
                    // blue styles on the next launch.
                    if (c.getString("theme").equals("")) {
                        activity.custom.SavePref("theme", "blue");
                    } else {
                        activity.custom.SavePref("theme", c.getString("theme"));
                    }

                    // Storing the current version is what lets the next onCreate match it and skip
                    // this fetch.
                    activity.custom.SavePref("version", activity.version);

                    // LANGUE
                    if (!c.isNull("force_locale")) {
                        // Only "en" and "fr" are accepted and applied to the running context at
                        // once; a null or other value leaves any earlier forced locale in place.
                        if ((c.getString("force_locale").equals("en")) || (c.getString("force_locale").equals("fr"))) {
                            activity.custom.SavePref("force_locale", c.getString("force_locale"));

                            // LANGUE SYSTEME
                            if (!activity.custom.GetPref("force_locale").equals("")) {
                                String locale = activity.custom.GetPref("force_locale");
                                Locale locale_ = new Locale(locale);
                                Locale.setDefault(locale_);
                                Configuration config = new Configuration();
                                config.locale = locale_;
                                activity.getBaseContext().getResources().updateConfiguration(config, null);
                            }
                        }
                    }

                }
                // SUBSCRIBE ////

                if (json.optJSONArray("subscribe") != null) {
                    // optJSONArray returns null when the key is missing or is not an array, so
                    // subscriptions are optional, unlike "config" and "menu".
                    JSONArray subscribe = json.getJSONArray("subscribe");

                    for (menuID = 0; menuID < subscribe.length(); menuID++) {
                        JSONObject m = subscribe.getJSONObject(menuID);

                        if (m.getString("id").equals("")) {
                            // An empty id is stored as 0 so SUBSCRIBE_ID and SUBSCRIBE_NAME keep
                            // the same length and stay aligned by index.
                            SUBSCRIBE_ID = StartActivity.addElement(SUBSCRIBE_ID, 0);
                        } else {
                            SUBSCRIBE_ID = StartActivity.addElement(SUBSCRIBE_ID, Integer.parseInt(m.getString("id")));
                        }

                        SUBSCRIBE_NAME = StartActivity.addElementString(SUBSCRIBE_NAME, m.getString("name"));

                    }
                }

                // MENU ////

                JSONArray menu = json.getJSONArray("menu");

                for (menuID = 0; menuID < menu.length(); menuID++) {
                    JSONObject m = menu.getJSONObject(menuID);
                    String uri = m.getString("icon");

                    // getIdentifier returns 0 when no drawable has that name, so an unknown icon
                    // is stored as 0 rather than failing.
                    int imageResource = activity.json_activity.getResources().getIdentifier(uri, "drawable",  activity.json_activity.getPackageName());

                    if (m.getString("feat").equals("1")) {
                        // A featured entry is saved as soon as it is seen; if several entries are
                        // marked featured, the last one overwrites the rest.
                        feat_form = m.getString("id");
                        feat_form_title = m.getString("name");
                        feat_form_icon = m.getString("icon");
                        feat_form_type = m.getString("type");

                        activity.custom.SavePref("feat_form", feat_form);
                        activity.custom.SavePref("feat_form_title", feat_form_title);
                        activity.custom.SavePref("feat_form_icon", feat_form_icon);
                        activity.custom.SavePref("feat_form_type", feat_form_type);

                    }

                    MENU_TITLE = StartActivity.addElementString(MENU_TITLE, m.getString("name"));
                    MENU_ICON =  StartActivity.addElement(MENU_ICON, imageResource);

                    // Link entries and entries with an empty id get MENU_ID 0, and only numeric
                    // ids are parsed; the raw id string of every entry is kept in MENU_LINK.
                    if ((m.getString("id").equals("")) || (m.getString("type").equals("link"))) {
                        MENU_ID =  StartActivity.addElement(MENU_ID, 0);
                    } else {
                        MENU_ID =  StartActivity.addElement(MENU_ID, Integer.parseInt( m.getString("id")) );
                    }

                    MENU_TYPE = StartActivity.addElementString(MENU_TYPE, m.getString("type"));
                    MENU_LINK_FINAL = StartActivity.addElementString(MENU_LINK_FINAL, m.getString("id"));

                }

                // PUSH ////

                if (activity.checkPlayServices()) {
                    // Registration needs Play services, a non-empty project id from the config and
                    // pushenabled set to 1; otherwise no push registration is started.
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    String project_ids = activity.custom.GetPref("projectid");

                    if ((!project_ids.equals("")) && (activity.custom.Read("pushenabled") == 1)) {
                        RegisterApp ra = new RegisterApp(activity.custom.GetPref("mainUrl")+activity.getString(R.string.api_url_register), project_ids, activity.getApplicationContext(), gcm, true);
                        ra.execute();

                    }
                }

                // SAVE FINAL

                activity.custom.WriteStringArray("MENU_TITLE", MENU_TITLE);
                // The arrays are only written once the whole config, subscribe and menu parse has
                // succeeded, so a failing response leaves the previously cached menus intact.
                activity.custom.WriteIntArray("MENU_ICON", MENU_ICON);
                activity.custom.WriteIntArray("MENU_ID", MENU_ID);
                activity.custom.WriteStringArray("MENU_TYPE", MENU_TYPE);
                activity.custom.WriteStringArray("MENU_LINK", MENU_LINK_FINAL);
                activity.custom.WriteStringArray("SUBSCRIBE_NAME", SUBSCRIBE_NAME);
                activity.custom.WriteIntArray("SUBSCRIBE_ID", SUBSCRIBE_ID);

                Intent intent2 = null;

                // Repeats onCreate's home-page choice without the isbyPage test. This path is only
                // reached when no PAGE_ID extra was given, so the request is always the home one.
                if (!activity.custom.GetPref("pageAsHome").equals("")) {
                    if (activity.custom.GetPref("pageAsHome").contains("cat_")) {
                        activity.url = activity.custom.GetPref("mainUrl") + activity.getString(R.string.api_url_bycat) + activity.custom.GetPref("pageAsHome").replace("cat_","") + "/";
                        activity.titleIsDefined = activity.custom.GetPref("pageashometitle");

                        intent2 = new Intent(activity, ListActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("url", activity.url);
                        intent2.putExtra("thisisthetitle", activity.titleIsDefined);
                    } else {
                        intent2 = new Intent(activity, ReadActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("preloadTitre", activity.custom.GetPref("pageashometitle"));
                        intent2.putExtra("ID", activity.custom.GetPref("pageAsHome"));
                        intent2.putExtra("isPage", "1");
                    }

                } else {
                    // With no PAGE_ID extra onCreate built the recent-posts URL in url, so this
                    // title matches that list.
                    activity.titleIsDefined = activity.getString(R.string.arecent);
                    intent2 = new Intent(activity, ListActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("url", activity.url);
                    intent2.putExtra("thisisthetitle", activity.titleIsDefined);
                }
                // Copied into a final local so the ad callbacks below can start the same
                // destination.
                final Intent intent = intent2;

                // At most one ad provider runs per launch: AdBuddiz when its key is set, otherwise
                // the AdMob splash unit, otherwise none.
                Boolean adbed = false;
                // ADBUDDIZ
                if (!activity.custom.GetPref("adbuddiz").equals("")) {
                    adbed = true;
                    AdBuddiz.setPublisherKey(activity.custom.GetPref("adbuddiz"));
                    // Navigation waits for the ad; failing to show, a click and hiding the ad each
                    // start the destination and close this activity.
                    AdBuddiz.setDelegate(new AdBuddizDelegate() {
                        @Override
                        public void didCacheAd() {
                        }

                        @Override
                        public void didShowAd() {
                        }

                        @Override
                        public void didFailToShowAd(AdBuddizError error) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void didClick() {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void didHideAd() {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });

                    // Caches and then immediately asks to show an ad; if none can be shown,
                    // didFailToShowAd routes on.
                    AdBuddiz.cacheAds(activity.json_activity); // this = current Activity
                    AdBuddiz.showAd(activity.json_activity); // this = current Activity
                }

                if (!adbed && !activity.custom.GetPref("admob_splash").equals("")) {
                    adbed = true;
                    activity.mInterstitialAd.setAdUnitId(activity.custom.GetPref("admob_splash"));

                    // A load failure or closing the ad routes on; a successful load shows the
                    // interstitial first.
                    activity.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            if (activity.mInterstitialAd.isLoaded()) {
                                // Shows the ad only when it is confirmed loaded; otherwise the app
                                // routes on directly instead of waiting.
                                activity.mInterstitialAd.show();
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.startActivity(intent);
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAdClosed() {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });

                    // loadAd returns at once; the listener above carries on when loading succeeds
                    // or fails.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    activity.mInterstitialAd.loadAd(adRequest);
                }

                // Without any ad the destination opens immediately.
                if (!adbed) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }


            } catch (JSONException e) {
                // The stored menus and settings are left as they were, and the user stays on the
                // start screen with the failure message.
                e.printStackTrace();
                // A config that lacks a key is shown as a site with nothing to load.
                TextView nowp = (TextView) activity.findViewById(R.id.noWP);
                if (nowp!=null) {nowp.setVisibility(View.VISIBLE);}
                ProgressBar pb = (ProgressBar) activity.findViewById(R.id.superload);
                if (pb!=null) {pb.setVisibility(View.GONE);}
                Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.load_not_possible),Toast.LENGTH_LONG).show();
            }
        } else {
            // Without a built-in site there is nothing to retry, so the activity closes and the
            // browser opens a help page.
            if (activity.getString(R.string.site).equals("")) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
                String url = "https://docs.example/mode-emploi/";
                // The French page is kept for locales containing "fr", such as "fr_FR"; every
                // other locale gets the English page.
                if (!activity.getLocale().contains("fr")) {
                    url = "https://docs.example/en/manual/";
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }

            // The failure view replaces the loader; each view is null-checked because the activity
            // may already be finishing.
            TextView nowp = (TextView) activity.findViewById(R.id.noWP);
            if (nowp!=null) {nowp.setVisibility(View.VISIBLE);}

            ProgressBar pb = (ProgressBar) activity.findViewById(R.id.superload);
            if (pb!=null) {pb.setVisibility(View.GONE);}

            ImageView iw = (ImageView) activity.findViewById(R.id.iswhite);
            if (iw!=null) {iw.setVisibility(View.GONE);}

            Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.load_not_possible),Toast.LENGTH_LONG).show();
        }
    }
}

}
