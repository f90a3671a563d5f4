/*
 * Displays one WordPress post or page fetched as JSON, laid out either as native styled text or in
 * a WebView, with a navigation drawer, a floating button group and a toolbar that fades and hides
 * as the reader scrolls. onCreate reads the stored preferences from Custom, applies theme, colours
 * and intent extras, builds the drawer, then starts LoadData with the post URL. LoadData's
 * onPostExecute runs on the UI thread and fills the activity's views and fields, such as postID,
 * mainCatId, permalink, bulleCommentaires and resetMenu, that the click handlers, onScrollChanged,
 * onResume and onStop read later. The shared "currentitem" value in Custom selects which drawer
 * row clearMenuItem highlights, and several methods rewrite it before calling clearMenuItem.
 * Favourites and muted categories are kept as preference strings of "!id!" tokens, which the
 * toggle handlers and LoadData both test.
 */
package ninja.wpapp.wordpress;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.QuoteSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

/**
 * The activity is its own scroll listener, so onScrollChanged drives the toolbar fade, the header
 * parallax and the show/hide of the floating buttons from the ObservableScrollView.
 */
public class ReadActivity extends AppCompatActivity implements ObservableScrollView.OnScrollChangedListener {
    /**
     * Request code for the file chooser; onActivityResult only answers a pending upload callback
     * when this code comes back.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    Custom custom;
    DrawerLayout Drawer;
    Activity json_activity;
    /**
     * Single-Uri upload callback, used only below Lollipop; onActivityResult hands it one Uri and
     * then clears it.
     */
    ValueCallback mUploadMessage;
    /**
     * Uri-array upload callback, used from Lollipop on; onActivityResult hands it an array or null
     * and then clears it.
     */
    ValueCallback mFilePathCallback;
    /**
     * Starts from the stored "webview" flag; LoadData forces it to true whenever it falls back to
     * the WebView, and later steps such as the top and bottom ads and the text display branch on
     * it.
     */
    boolean webviewEnabled = true;
    String colorAccent;
    String colorPrimaire;
    String colorStatus;
    RelativeLayout box_bouton;
    /**
     * Left padding of the title as the layout defines it, captured in onCreate so that later
     * setPadding calls keep the same horizontal inset.
     */
    int paddingDPI;
    /**
     * Bottom padding in pixels given to the coloured title block when the post has no header
     * image.
     */
    int bottomPaddingTitre = 64;
    /**
     * Set by openCommentForm and ouvrirFlux; the next onResume relaunches this activity's intent
     * once and clears the flag.
     */
    private boolean needReload = false;
    /**
     * Sentinel -1000 means LoadData has not yet recorded a drawer selection; once it has, onResume
     * writes it back to "currentitem" because other screens share that value.
     */
    int resetMenu = -1000;
    boolean isCommentOpen = true;
    /**
     * Category name of the loaded post; the home button compares it with the title extra to decide
     * whether to reopen the start screen.
     */
    String savedCat = "";
    private String thisisthetitle = "";
    String permalink = "";
    String mCameraPhotoPath;
    String mainCat = "";
    String mainCatId;
    String isPage = "0";
    Boolean isSEO = false;
    String completePerma = null;
    /**
     * True when the "isIntent" extra was present; together with isSEO it makes the home button
     * start StartActivity after finishing.
     */
    private Boolean isIntent = false;
    /**
     * Similar-posts block, set only when LoadData added at least one item; onScrollChanged
     * subtracts its height so the end-of-article logic fires before that block.
     */
    LinearLayout similaireLayout = null;
    /**
     * True when the intent already supplied a title, so LoadData does not overwrite it.
     */
    boolean titreLoaded = false;
    /**
     * True when the intent already supplied a header image, so LoadData does not load one again.
     */
    boolean imageLoaded = false;
    /**
     * Scroll amount summed while the toolbar is in its hide/show phase; compared with
     * HIDE_THRESHOLD and reset to 0 after each toggle.
     */
    private int scrolledDistance = 0;
    /**
     * Whether the toolbar and the floating button box are currently shown by the scroll logic.
     */
    private boolean controlsVisible = true;
    /**
     * Set once the toolbar has been pushed fully off screen; only while it is true does
     * scrolledDistance accumulate and drive the hide/show animations.
     */
    private boolean startAnimate = false;
    Uri APP_URI = null;
    Uri WEB_URL = null;
    String SEOTitle = null;
    String titleToolbar;
    String postID = "";
    /**
     * Toolbar background alpha, 0 or 255, remembered so onResume can restore the toolbar and
     * status bar colour.
     */
    private int staticOpacity = 0;
    /**
     * Toolbar translation saved in onPause and restored in onResume.
     */
    private float staticY = 0;
    /**
     * Toolbar visibility saved in onPause and restored in onResume.
     */
    private boolean staticVisibility = true;
    /**
     * Pixels of scroll that must accumulate in one direction before the toolbar and buttons hide
     * or come back.
     */
    private static final int HIDE_THRESHOLD = 20;
    TextView commentaireCount = null;
    ImageButton ButtonSendFeedback = null;
    ImageButton buttonAddFavori = null;
    ImageButton buttonShare = null;
    ImageButton buttonSilent = null;
    /**
     * True when the comment button should be shown: comments open, or closed with a non-zero
     * count, and the comment feature enabled.
     */
    boolean bulleCommentaires = false;
    View imgContainer;
    Toolbar toolbar;
    /**
     * Set once the reader passes hideLimit near the end of the article, keeping the toolbar shown;
     * cleared when scrolling back above the header or far past the end.
     */
    private boolean toujoursvisible = false;
    private boolean isFABOpen = false;
    boolean isMuted = false;
    boolean isFaved = false;
    private ExpandableListAdapter listAdapter;
    private HashMap listDataChild;
    private List<String> listDataHeader;
    Uri mCapturedImageURI = null;
    ImageButton imageButton;
    TextView ilya;
    private ObservableScrollView mScrollView;

    /**
     * Static so LoadData can send the screen view; it is only assigned when the "ua" preference is
     * not empty, and LoadData checks the same preference before using it.
     */
    static Tracker tracker;

    // App Indexing API client
    GoogleApiClient mClient;

    // clear menu item selection for drawer
    final void clearMenuItem() {
        // Restyles the four fixed drawer rows: all get the plain day or night colours, then the
        // row matching "currentitem" gets the highlight background and the status colour.
        RelativeLayout selecteditem = null;
        ImageView selectedicon = null;
        TextView selectedtext = null;
        // Codes for the fixed rows: -99 home, -1 favourites, -2 subscriptions, -200 settings; any
        // other value, such as a menu index or -100, highlights none of them.
        int currentitem = custom.Read("currentitem");
        RelativeLayout homepageitem = (RelativeLayout) findViewById(R.id.homepageitem);
        ImageView homeicon = (ImageView) findViewById(R.id.homeicon);
        TextView hometext = (TextView) findViewById(R.id.hometext);
        RelativeLayout settingitem = (RelativeLayout) findViewById(R.id.settingitem);
        ImageView settingicon = (ImageView) findViewById(R.id.settingicon);
        TextView settingtext = (TextView) findViewById(R.id.settingtext);
        RelativeLayout favoriitem = (RelativeLayout) findViewById(R.id.favoriitem);
        ImageView favicon = (ImageView) findViewById(R.id.favicon);
        TextView favtext = (TextView) findViewById(R.id.favtext);
        RelativeLayout aboitem = (RelativeLayout) findViewById(R.id.aboitem);
        ImageView subicon = (ImageView) findViewById(R.id.subicon);
        TextView subtext = (TextView) findViewById(R.id.subtext);
        View separator_new_menu = (View) findViewById(R.id.separator_new_menu);

        // With both subscriptions and favourites turned off the separator above them is hidden as
        // well; the next two checks hide each row on its own.
        if (custom.GetPref("show_abonnement").equals("0") && custom.GetPref("show_favori").equals("0")) {
            if (separator_new_menu != null) {
                separator_new_menu.setVisibility(View.GONE);
            }
            if (aboitem != null) {
                aboitem.setVisibility(View.GONE);
            }
            if (favoriitem != null) {
                favoriitem.setVisibility(View.GONE);
            }
        }
        if (custom.GetPref("show_abonnement").equals("0")) {
            if (aboitem != null) {
                aboitem.setVisibility(View.GONE);
            }
        }
        if (custom.GetPref("show_favori").equals("0")) {
            if (favoriitem != null) {
                favoriitem.setVisibility(View.GONE);
            }
        }
        if (currentitem == -99) {
            selecteditem = homepageitem;
            selectedicon = homeicon;
            selectedtext = hometext;
        } else if (currentitem == -1) {
            selecteditem = favoriitem;
            selectedicon = favicon;
            selectedtext = favtext;
        } else if (currentitem == -2) {
            selecteditem = aboitem;
            selectedicon = subicon;
            selectedtext = subtext;
        } else if (currentitem == -200) {
            selecteditem = settingitem;
            selectedicon = settingicon;
            selectedtext = settingtext;
        }
        // Lets the adapter redraw the expandable menu rows, which may depend on the same
        // "currentitem" value.
        listAdapter.notifyDataSetChanged();
        // Day colours by default; NIGHTMODE 1 switches to black rows and white text.
        String main = "#FFFFFF", background = "#EEEEEE", texte = "#555555";
        if (custom.Read("NIGHTMODE") == 1) {
            main = "#000000";
            background = "#191919";
            texte = "#FFFFFF";
        }
        // Every row is reset before the highlight is applied, so a previously highlighted row does
        // not stay coloured.
        homepageitem.setBackgroundColor(Color.parseColor(main));
        homeicon.setColorFilter(Color.parseColor(texte));
        hometext.setTextColor(Color.parseColor(texte));
        settingitem.setBackgroundColor(Color.parseColor(main));
        settingicon.setColorFilter(Color.parseColor(texte));
        settingtext.setTextColor(Color.parseColor(texte));
        favoriitem.setBackgroundColor(Color.parseColor(main));
        favicon.setColorFilter(Color.parseColor(texte));
        favtext.setTextColor(Color.parseColor(texte));
        aboitem.setBackgroundColor(Color.parseColor(main));
        subicon.setColorFilter(Color.parseColor(texte));
        subtext.setTextColor(Color.parseColor(texte));
        // highlight the selected item
        if (selecteditem != null) {
            // The icon and text were assigned together with the row, so they are non-null whenever
            // the row is.
            selecteditem.setBackgroundColor(Color.parseColor(background));
            selectedicon.setColorFilter(Color.parseColor(colorStatus));
            selectedtext.setTextColor(Color.parseColor(colorStatus));
        }
    }

    // reset drawer layout due to Activity conception
    private void clearMenuSetting(){
        // Highlights the settings row for a moment without losing the real selection: writes -200,
        // redraws, and restores the saved value 400 ms later on the main thread.
        final int currentitem = custom.Read("currentitem");
        custom.Write("currentitem", -200);
        clearMenuItem();
        // The restore is delayed so the redraw above shows the settings highlight before
        // "currentitem" goes back to its earlier value.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                custom.Write("currentitem", currentitem);
            }
        }, 400);
    }

    // fix WordPress URLSpan missing http domain
    final Spanned correctLinkPaths(Spanned sequence) {
        Spannable buffer;
        // All spans are fetched, but only URLSpans are replaced; the rest keep their positions and
        // flags.
        Object[] spans = sequence.getSpans(0, sequence.length(), Object.class);
        for(Object span : spans) {

            int start = sequence.getSpanStart(span);
            int end = sequence.getSpanEnd(span);
            int flags = sequence.getSpanFlags(span);

            if (span instanceof URLSpan) {
                URLSpan s = (URLSpan) span;

                URLSpan u;
                // Any URL starting with "http" is left as is, which covers both http and https
                // links.
                if (!s.getURL().startsWith("http")) {
                    if (s.getURL().startsWith("/")) {
                        u = new URLSpan(custom.GetPref("mainUrl").substring(0, custom.GetPref("mainUrl").length() - 1)+s.getURL());
                    } else {
                        u = new URLSpan(custom.GetPref("mainUrl") + s.getURL());
                    }
                } else {
                    u = s;
                }
                // The cast needs a mutable Spannable; the caller in LoadData passes a
                // SpannableString, and the new span keeps the old start, end and flags.
                buffer = (Spannable) sequence;
                buffer.removeSpan(span);
                buffer.setSpan(u, start, end, flags);
            }
        }
        // Returns the same object it was given, now carrying the rewritten spans.
        return sequence;
    }

    // return status bar height for transparent layout
    final int getStatusBarHeight() {
        // Returns the action bar size plus the status bar height, which the title padding uses to
        // start its text below the transparent toolbar.
        int result = 0;
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        int statusBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        // The platform status bar dimension is looked up by name; an identifier of 0 means it was
        // not found and that part stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        result = actionBarHeight + statusBarHeight;
        return result;
    }

    // return netword status (are we online ?)
    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) json_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; otherwise connecting counts as online too.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // drawer menu
    private void prepareListData() {
        // Builds a single drawer group titled with the app name whose children are the stored menu
        // titles in stored order, and sets up the icons and text of the fixed home, favourites,
        // subscriptions and settings rows.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        listDataHeader.add(custom.GetPref("app_name_"));
        List<String> all = new ArrayList<String>();
        String[] titles = custom.ReadStringArray("MENU_TITLE");
        Collections.addAll(all, titles);
        listDataChild.put(listDataHeader.get(0), all); // Header, ChildData
        TextView hometext = (TextView) findViewById(R.id.hometext);
        hometext.setText(custom.GetPref("pageashometitle"));
        String pageashome = custom.GetPref("pageashomeicon");
        // The home icon is a drawable looked up by its stored name; getIdentifier returns 0 when
        // no such drawable exists.
        int imgidhome = json_activity.getResources().getIdentifier(pageashome, "drawable", json_activity.getPackageName());
        ImageView homeimg = (ImageView) findViewById(R.id.homeicon);
        homeimg.setImageResource(imgidhome);
        homeimg.setColorFilter(Color.parseColor(colorStatus));

        ImageView favimg = (ImageView) findViewById(R.id.favicon);
        // The favourites icon keeps one fixed colour in day and night mode, unlike the
        // subscription and settings icons below.
        favimg.setColorFilter(Color.parseColor("#fec615"));

        ImageView subimg = (ImageView) findViewById(R.id.subicon);
        if (custom.Read("NIGHTMODE") == 0) {
            subimg.setColorFilter(Color.parseColor("#222222"));
        } else {
            subimg.setColorFilter(Color.parseColor("#FFFFFF"));
        }

        ImageView settingicon = (ImageView) findViewById(R.id.settingicon);
        if (custom.Read("NIGHTMODE") == 0) {
            settingicon.setColorFilter(Color.parseColor("#222222"));
        } else {
            settingicon.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    final void requestWritePermission() {
        // When the platform asks for an explanation, an indefinite Snackbar shows it and asks for
        // the permission only when OK is tapped; otherwise the request is made at once. Either way
        // the answer comes back in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(json_activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mScrollView, getString(R.string.media_required),
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(json_activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(json_activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    public void abonnements(View v) {
        // Each drawer shortcut writes its row code before clearMenuItem so the highlight changes
        // at once, then opens StartActivity with the matching PAGE_ID.
        custom.Write("currentitem", -2);
        clearMenuItem();
        Intent intent = new Intent(ReadActivity.this, StartActivity.class);
        intent.putExtra("PAGE_ID", -2);
        startActivity(intent);
    }

    // add or remove favorites
    public void ajouterFavori(View v) {
        // Favourites are stored as one string of "!id!" tokens, so "!12!!40!" holds posts 12 and
        // 40; the delimiters stop id 4 from matching inside 40.
        String favtoken = "!" + postID + "!";
        String mfavorissave = custom.GetPref("FAVORIS");
        // Removing the token first means adding never duplicates it: with "!12!!40!" and post 40
        // the base becomes "!12!", and adding gives "!12!!40!" again.
        mfavorissave = mfavorissave.replace(favtoken, "");
        if (!isFaved) {
            isFaved = true;
            custom.SavePref("FAVORIS", mfavorissave + favtoken);
            Toast.makeText(json_activity, json_activity.getString(R.string.nowfavori), Toast.LENGTH_SHORT).show();
        } else {
            isFaved = false;
            custom.SavePref("FAVORIS", mfavorissave);
            Toast.makeText(json_activity, json_activity.getString(R.string.nownotfavori), Toast.LENGTH_SHORT).show();
        }
        // The icon and flag are set again from the saved string, so they always match what was
        // stored.
        if (custom.GetPref("FAVORIS").contains("!" + postID + "!")) {
            ((ImageButton) v).setImageResource(R.drawable.fav_on);
            isFaved = true;
        } else {
            ((ImageButton) v).setImageResource(R.drawable.starr);
            isFaved = false;
        }
    }

    public void favoris(View v) {
        custom.Write("currentitem", -1);
        clearMenuItem();
        Intent intent = new Intent(ReadActivity.this, StartActivity.class);
        intent.putExtra("PAGE_ID", -1);
        startActivity(intent);
    }

    public void homepage(View v) {
        custom.Write("currentitem", -99);
        clearMenuItem();
        Intent intent = new Intent(ReadActivity.this, StartActivity.class);
        intent.putExtra("PAGE_ID", 0);
        startActivity(intent);
    }

    // post mute mode
    public void modeSilence(View v) {
        // Mutes or unmutes the post's category with the same "!id!" token scheme, stored under
        // EXCLUDE_CAT and keyed by mainCatId, which LoadData sets.
        String favtoken = "!" + mainCatId + "!";
        String mfavorissave = custom.GetPref("EXCLUDE_CAT");
        mfavorissave = mfavorissave.replace(favtoken, "");
        if (!isMuted) {
            isMuted = true;
            custom.SavePref("EXCLUDE_CAT", mfavorissave + favtoken);
            Toast.makeText(json_activity, json_activity.getString(R.string.nowdiscrete) + " " + mainCat, Toast.LENGTH_SHORT).show();
        } else {
            isMuted = false;
            custom.SavePref("EXCLUDE_CAT", mfavorissave);
            Toast.makeText(json_activity, json_activity.getString(R.string.nowvisible) + " " + mainCat, Toast.LENGTH_SHORT).show();
        }
        // The icon follows the saved string, not the flag, so it shows the state actually stored.
        if (custom.GetPref("EXCLUDE_CAT").contains("!" + mainCatId + "!")) {
            ((ImageButton) v).setImageResource(R.drawable.stream_offg);
        } else {
            ((ImageButton) v).setImageResource(R.drawable.stream_ong);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Below Lollipop the chooser answers a single-Uri callback; when no chooser upload is
        // pending the result is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                Uri result = null;
                try {
                    if (resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        // retrieve from the private variable if the intent is null
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    }
                } catch (Exception e) {
                }
                // A cancelled chooser delivers null; an OK result with no data intent falls back
                // to mCapturedImageURI.
                mUploadMessage.onReceiveValue(result);
                // The callback is answered once and then dropped, so a later result cannot reach
                // it again.
                mUploadMessage = null;
            }
        }

        // From Lollipop on the callback takes an array; null tells it nothing was chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
                Uri[] results = null;

                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    // With no data intent the photo path stored before the chooser was opened is
                    // used.
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    // An OK result that gave no data string still falls back to the camera photo
                    // path when one is stored.
                    if (results == null && mCameraPhotoPath != null)
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
                mFilePathCallback.onReceiveValue(results);
                // Cleared after answering so the same callback is never answered twice.
                mFilePathCallback = null;
            } else {
                // Other request codes, or no pending callback, go to the default handling.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom must exist first, since every later step reads preferences or stored values
        // through it.
        custom = new Custom(this);
        json_activity = ReadActivity.this;
        // A stored "webview" of 0 asks for native text rendering; LoadData may still fall back to
        // the WebView.
        if (custom.Read("webview") == 0) {
            webviewEnabled = false;
        }

        // theme and colors
        String theme = custom.GetPref("theme");
        int nightmode = custom.Read("NIGHTMODE");
        // Each theme name fixes the accent, primary and status colours used later and picks a day
        // or night style; setTheme must run before setContentView for the style to apply.
        switch (theme) {
            case "black":
                colorAccent = "#000000";
                colorPrimaire = "#818286";
                colorStatus = "#4f5054";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Black : R.style.AppTheme_night_Black);
                break;
            case "grisrouge":
                colorAccent = "#ea5758";
                colorPrimaire = "#607D8B";
                colorStatus = "#2e4b59";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Grisrouge : R.style.AppTheme_night_Grisrouge);
                break;
            case "blueyellow":
                colorAccent = "#ffeb3b";
                colorPrimaire = "#2196f3";
                colorStatus = "#0064c1";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Blueyellow : R.style.AppTheme_night_Blueyellow);
                break;
            case "vert":
                colorAccent = "#A62A54";
                colorPrimaire = "#4CAF50";
                colorStatus = "#1a7d1e";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Vert : R.style.AppTheme_night_Vert);
                break;
            case "rouge":
                colorAccent = "#8BC34A";
                colorPrimaire = "#F44336";
                colorStatus = "#c21104";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Rouge : R.style.AppTheme_night_Rouge);
                break;
            case "redblack":
                colorAccent = "#000000";
                colorPrimaire = "#f44336";
                colorStatus = "#c21104";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Redblack : R.style.AppTheme_night_Redblack);
                break;
            case "lime":
                colorAccent = "#ff4081";
                colorPrimaire = "#cddc39";
                colorStatus = "#9baa07";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Lime : R.style.AppTheme_night_Lime);
                break;
            case "orangeblue":
                colorAccent = "#536dfe";
                colorPrimaire = "#ff9800";
                colorStatus = "#cd6600";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Orangeblue : R.style.AppTheme_night_Orangeblue);
                break;
            case "blue":
                colorAccent = "#FF5252";
                colorPrimaire = "#03A9F4";
                colorStatus = "#0077c2";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Blue : R.style.AppTheme_night_Blue);
                break;
            case "premium":
                colorAccent = getString(R.string.premium_secondary);
                colorPrimaire = getString(R.string.premium_primary);
                colorStatus = getString(R.string.premium_status);
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy_Premium : R.style.AppTheme_night_Premium);
                break;
            // An unknown or empty theme name falls back to the default colours and base styles.
            default:
                colorAccent = "#0099ff";
                colorPrimaire = "#03A9F4";
                colorStatus = "#333333";
                setTheme(nightmode == 0 ? R.style.AppTheme_dayy : R.style.AppTheme_night);
                break;
        }
        // The status colour is applied here and then set to transparent once the toolbar is set
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(colorStatus));
        }
        setContentView(R.layout.read);
        TextView titre = (TextView) findViewById(R.id.titre);
        // The layout's own left padding is kept so later padding changes keep the same horizontal
        // inset.
        paddingDPI = titre.getPaddingLeft();
        if (nightmode != 0) {
            ImageView logoSimilar = (ImageView) findViewById(R.id.logo_similar);
            logoSimilar.setColorFilter(Color.parseColor("#ffffff"));
        }

        // ask for a rating once the configured threshold is reached
        if (!custom.GetPref("seuilrate").equals("0") && !custom.GetPref("seuilrate").equals("")) {
            // The rating prompt shows when the open counter "ratestatus" equals the "seuilrate"
            // threshold; a threshold of "0" or "" turns it off, and the threshold must parse as an
            // integer.
            if (custom.Read("ratestatus") == Integer.parseInt(custom.GetPref("seuilrate"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rating turns the prompt off for good by setting the threshold to "0",
                        // then opens the store or web page.
                        custom.SavePref("seuilrate", "0");
                        new StoreOrWebClickListener(ReadActivity.this).onClick(dialog, which);
                    }
                });
                builder.setNeutralButton(getString(R.string.plustard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" resets the counter to 0, so the prompt comes back once the
                        // counter climbs to the threshold again.
                        custom.Write("ratestatus", 0);
                    }
                });
                builder.setNegativeButton(getString(R.string.never), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Never" turns the prompt off by setting the threshold to "0".
                        custom.SavePref("seuilrate", "0");
                    }
                });
                builder.setMessage(custom.GetPref("texterate")).setTitle(custom.GetPref("titrerate"));
                builder.show();
            }
            // The counter rises on every open while the prompt is enabled, so after the prompt it
            // moves past the threshold and stays silent unless reset.
            custom.Write("ratestatus", custom.Read("ratestatus") + 1);
        }

        // HTTP response cache, installed by reflection
        try {
            // Installs the platform HTTP response cache of 30 MiB (30 × 1024 × 1024 bytes) in a
            // "http" folder under the cache dir; it is called by reflection and any failure is
            // ignored so the screen still opens.
            File httpCacheDir = new File(getCacheDir(), "http");
            long httpCacheSize = 30L * 1024 * 1024;
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception e) {
        }

        box_bouton = (RelativeLayout) findViewById(R.id.box_bouton);
        commentaireCount = (TextView) findViewById(R.id.commentaireCount);
        ButtonSendFeedback = (ImageButton) findViewById(R.id.ButtonSendFeedback);
        buttonAddFavori = (ImageButton) findViewById(R.id.buttonAddFavori);
        buttonSilent = (ImageButton) findViewById(R.id.buttonSilent);
        buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        // The App Indexing client is only built here; LoadData connects it and starts the view
        // action, and onStop ends it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(custom.GetPref("app_name_"));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The toolbar starts fully transparent over the header image; onScrollChanged raises
            // its alpha as the reader scrolls.
            toolbar.getBackground().setAlpha(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                // With a transparent status bar the toolbar is padded by the status bar height so
                // its content sits below it.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
            // Matches the transparent start so onResume restores the same look.
            staticOpacity = 0;
        }
        imageButton = (ImageButton) findViewById(R.id.imageButton);
        mScrollView = (ObservableScrollView) findViewById(R.id.supercontent);
        mScrollView.setOnScrollChangedListener(this);
        imgContainer = findViewById(R.id.img_container);
        ilya = (TextView) findViewById(R.id.ilya);

        Intent intent = getIntent();
        // The post id from the intent is appended to the read API URL; LoadData later replaces it
        // with the id the server returns.
        postID = intent.getStringExtra("ID");
        if (intent.getStringExtra("isPage") != null) {
            isPage = intent.getStringExtra("isPage");
        }
        if (intent.getStringExtra("isIntent") != null) {
            isIntent = true;
        }
        if (intent.getStringExtra("thisisthetitle") != null) {
            thisisthetitle = intent.getStringExtra("thisisthetitle");
        }
        // The isSEO path hides seo_div until LoadData has an answer, because the server may
        // redirect to a category or to the web page instead.
        if (intent.getStringExtra("isSEO") != null) {
            isSEO = true;
            findViewById(R.id.seo_div).setVisibility(View.INVISIBLE);
            if (intent.getStringExtra("completePerma") != null) {
                completePerma = intent.getStringExtra("completePerma");
            }
        }
        ImageView image = (ImageView) findViewById(R.id.image);
        String preloadTitre = intent.getStringExtra("preloadTitre");
        // A title passed by the caller is shown at once and LoadData keeps it.
        if (preloadTitre != null && !preloadTitre.equals("")) {
            titreLoaded = true;
            titre.setText(preloadTitre);
            titre.setVisibility(View.VISIBLE);
        }
        if (isPage.equals("1")) {
            findViewById(R.id.hide_me_1).setVisibility(View.GONE);
            findViewById(R.id.hide_me_2).setVisibility(View.GONE);
        }
        String preloadImage = intent.getStringExtra("preloadImage");
        // A preloaded image of "" or a single space counts as none.
        if (preloadImage != null && !preloadImage.equals("") && !preloadImage.equals(" ")) {
            imageLoaded = true;
            new ImageLoader(json_activity.getApplicationContext()).DisplayImage(preloadImage, image);
            imgContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.hidden_wait_title).setVisibility(View.VISIBLE);
        } else {
            // no header image: colored title under the toolbar
            titre.setPadding(paddingDPI, getStatusBarHeight() + 64, paddingDPI, bottomPaddingTitre);
            titre.setBackgroundColor(Color.parseColor(colorPrimaire));
            titre.setTextColor(Color.WHITE);
            findViewById(R.id.shadow_tool).setVisibility(View.GONE);
            if (!isPage.equals("1")) {
                findViewById(R.id.spacerauthor).setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.hide_me_1).setVisibility(View.GONE);
        findViewById(R.id.hide_me_2).setVisibility(View.GONE);

        // drawer menu
        final String[] titles = custom.ReadStringArray("MENU_TITLE");
        final String[] types = custom.ReadStringArray("MENU_TYPE");
        final String[] links = custom.ReadStringArray("MENU_LINK");
        final int[] ids = custom.ReadIntArray("MENU_ID");
        // The four menu arrays are read as parallel arrays indexed alike: title, type, link and id
        // of each drawer entry.
        ExpandableListView expListView = (ExpandableListView) findViewById(R.id.RecyclerView);
        View header = getLayoutInflater().inflate(R.layout.header_expandable, null);
        View footer = getLayoutInflater().inflate(R.layout.footer_expandable, null);
        expListView.addHeaderView(header);
        expListView.addFooterView(footer);
        prepareListData();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, custom);
        expListView.setAdapter(listAdapter);
        expListView.setIndicatorBounds(50, 50);
        // Child clicks are handled with the same parallel arrays, so their order must match the
        // titles that prepareListData put in the list.
        expListView.setOnChildClickListener(new DrawerChildClickListener(this, types, ids, links, titles));
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        // Consuming group clicks keeps the single menu group from collapsing; it is expanded once
        // just below.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // keep the menu group expanded
                return true;
            }
        });
        expListView.expandGroup(0);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // The toggle ties the drawer to the toolbar's navigation button; syncState sets its icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.ouvrir, R.string.fermer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        Drawer.setDrawerListener(toggle);
        toggle.syncState();
        // When this post is the page configured as home, the home row is highlighted.
        if (custom.GetPref("pageAsHome").equals(postID)) {
            custom.Write("currentitem", -99);
        }
        clearMenuItem();

        // Starts the fetch of the post JSON; every field that depends on the post is filled in
        // LoadData.onPostExecute.
        new LoadData(this).execute(custom.GetPref("mainUrl") + getString(R.string.api_url_read) + postID);

        // analytics
        String ua = custom.GetPref("ua");
        // Analytics is set up only when a tracking id is stored; LoadData checks the same
        // preference before sending a screen view.
        if (!ua.equals("")) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker(ua);
            tracker.enableExceptionReporting(true);
        }

        // floating banner
        if (!custom.GetPref("admob_float").equals("")) {
            // A floating banner is added only when an ad unit id is stored; the box and buttons
            // are then lifted by fixed bottom margins of 120 and 140 pixels so the banner does not
            // cover them.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(custom.GetPref("admob_float"));
            adView.loadAd(new AdRequest.Builder().build());
            findViewById(R.id.floatingbar).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.floatingbar)).addView(adView);
            ViewGroup.MarginLayoutParams boxParams = (ViewGroup.MarginLayoutParams) box_bouton.getLayoutParams();
            boxParams.setMargins(boxParams.leftMargin, boxParams.topMargin, boxParams.rightMargin, 120);
            box_bouton.setLayoutParams(boxParams);
            ViewGroup.MarginLayoutParams favParams = (ViewGroup.MarginLayoutParams) buttonAddFavori.getLayoutParams();
            favParams.setMargins(favParams.leftMargin, favParams.topMargin, favParams.rightMargin, 140);
            buttonAddFavori.setLayoutParams(favParams);
            ViewGroup.MarginLayoutParams silentParams = (ViewGroup.MarginLayoutParams) buttonSilent.getLayoutParams();
            silentParams.setMargins(silentParams.leftMargin, silentParams.topMargin, silentParams.rightMargin, 140);
            buttonSilent.setLayoutParams(silentParams);
            ViewGroup.MarginLayoutParams shareParams = (ViewGroup.MarginLayoutParams) buttonShare.getLayoutParams();
            shareParams.setMargins(shareParams.leftMargin, shareParams.topMargin, shareParams.rightMargin, 140);
            buttonShare.setLayoutParams(shareParams);
            findViewById(R.id.admobmargin).setVisibility(View.VISIBLE);
        }

        // reading text size
        TextView texte = (TextView) findViewById(R.id.texte);
        String readsize = custom.GetPref("readsize");
        // Sizes are in scaled pixels; an unknown or empty "readsize" keeps the size set in the
        // layout.
        switch (readsize) {
            case "verysmall":
                texte.setTextSize(10);
                break;
            case "small":
                texte.setTextSize(14);
                break;
            case "normal":
                texte.setTextSize(18);
                break;
            case "big":
                texte.setTextSize(22);
                break;
            case "verybig":
                texte.setTextSize(26);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // itemid is the index later tinted white after the extra item 200 is added; each inflated
        // menu resource gets its own value of 1, 2 or 3.
        int itemid = 2;
        if (custom.GetPref("show_browser").equals("0")) {
            if (custom.GetPref("show_search").equals("1")) {
                itemid = 2;
                menuInflater.inflate(R.menu.menu_read_nobrowser, menu);
            } else {
                itemid = 1;
                menuInflater.inflate(R.menu.menu_read_nobrowser_nosearch, menu);
            }
        } else {
            if (custom.GetPref("show_search").equals("1")) {
                menuInflater.inflate(R.menu.menu_read, menu);
                itemid = 3;
            } else {
                itemid = 2;
                menuInflater.inflate(R.menu.menu_read_nosearch, menu);
            }
        }
        // Search runs in SearchableActivity; opening the search field briefly highlights the
        // settings row through clearMenuSetting.
        if (custom.GetPref("show_search").equals("1")) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchableActivity.class)));
            searchView.setQueryHint(getString(R.string.hint));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clear action when clicking search
                    clearMenuSetting();
                }
            });
        }
        String feat_form = custom.GetPref("feat_form");
        String feat_form_icon = custom.GetPref("feat_form_icon");
        // The featured-form button is added only when a target is stored, using a drawable looked
        // up by name, and shows in the bar if there is room.
        if (!feat_form.equals("")) {
            int imgid = json_activity.getResources().getIdentifier(feat_form_icon, "drawable", json_activity.getPackageName());
            menu.add(0, 200, 0, "").setIcon(imgid).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.getItem(itemid).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_open_browser) {
            // The permalink is opened in FormActivity only if it is a valid URL; before LoadData
            // sets it, it is "" and only the toast appears.
            if (URLUtil.isValidUrl(permalink)) {
                Intent intent = new Intent(ReadActivity.this, FormActivity.class);
                intent.putExtra("permalink", permalink);
                startActivity(intent);
            } else {
                Toast.makeText(ReadActivity.this, getString(R.string.open_impossible), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.about) {
            Intent intent = new Intent(ReadActivity.this, AboutActivity.class);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            // Finishes without a transition; after an SEO link or an external intent there may be
            // no screen below, so StartActivity is opened with the "white" flag and the saved
            // category when the title differs from it.
            finish();
            overridePendingTransition(0, 0);
            // we need to navigate back to startactivity and with white.
            if (!thisisthetitle.equals(savedCat)) {
                if (isSEO || isIntent) {
                    Intent intent = new Intent(ReadActivity.this, StartActivity.class);
                    intent.putExtra("white", "1");
                    intent.putExtra("catselect", savedCat);
                    startActivity(intent);
                }
            }

        } else if (id == 200) {
            String feat_form = custom.GetPref("feat_form");
            String feat_form_type = custom.GetPref("feat_form_type");
            // The stored type picks the target: an external link, this activity on a page, a
            // category list, or the form screen; any other type does nothing but still counts as
            // handled.
            switch (feat_form_type) {
                case "link":
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feat_form));
                    startActivity(browserIntent);
                    break;
                case "page":
                    // CLEAR_TOP reuses an existing instance of this activity in the task instead
                    // of stacking another.
                    Intent page = new Intent(ReadActivity.this, ReadActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    page.putExtra("ID", feat_form);
                    page.putExtra("isPage", "1");
                    page.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
                    startActivity(page);
                    break;
                case "cat":
                    Intent cat = new Intent(ReadActivity.this, StartActivity.class);
                    // A "cat" target must be an integer category id for parseInt.
                    cat.putExtra("PAGE_ID", Integer.parseInt(feat_form));
                    startActivity(cat);
                    break;
                case "form":
                    Intent intentOpenFeat = new Intent(ReadActivity.this, FormActivity.class);

                    intentOpenFeat.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
                    intentOpenFeat.putExtra("ID", feat_form);
                    startActivity(intentOpenFeat);
                    break;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the toolbar's position and visibility so onResume can restore them after other
        // screens.
        staticY = toolbar.getTranslationY();
        staticVisibility = (toolbar.getVisibility() == View.VISIBLE) ? true : false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the write-storage request asked by requestWritePermission is handled; one granted
        // result means the user can now send the file.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Snackbar.make(mScrollView, getString(R.string.youcansend),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(mScrollView, getString(R.string.permission_denied),
                        Snackbar.LENGTH_SHORT).show();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar alpha and the status bar colour that match it: transparent at alpha
        // 0, the theme status colour otherwise.
        toolbar.getBackground().setAlpha(staticOpacity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (staticOpacity == 0) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().setStatusBarColor(Color.parseColor(colorStatus));
            }
        }
        toolbar.setTranslationY(staticY);
        if (staticVisibility) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Coming back from the comment form or the feed view relaunches the same intent in a fresh
        // task, so the post is loaded again; the flag is cleared first so this happens once.
        if (needReload) {
            needReload = false;
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        }
        // Once LoadData has run, its drawer selection is written back, because the screens opened
        // from here share and change "currentitem".
        if (resetMenu != -1000) {
            custom.Write("currentitem", resetMenu);
        }
        clearMenuItem();
    }

    @Override
    public void onScrollChanged(int x, int y) {
        // scrollY1 is the current scroll position and scrollY2 is taken as the end of the article:
        // content height minus two viewport heights minus the similar-posts block.
        int scrollY1 = mScrollView.getScrollY();
        // we need to know similar posts otherwise, it's hidding too early
        int similarheigth = 0;
        if (similaireLayout != null) {
            similarheigth = similaireLayout.getHeight();
        }
        // With content 6000, viewport 1200 and a similar block of 400, scrollY2 is 6000 - 2400 -
        // 400 = 3200.
        int scrollY2 = ((mScrollView.getChildAt(0).getHeight() - (mScrollView.getHeight() * 2))) - similarheigth;
        int h = 0;
        int statusBarHeight = 0;
        h = toolbar.getHeight();
        // maxScroll is the scroll at which the header image is hidden under the toolbar: image
        // height minus toolbar height, minus the status bar height when the image is shown.
        int maxScroll = imgContainer.getHeight() - h;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.BASE) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A hidden header has height 0, so the status bar height is not subtracted then.
            if (resourceId > 0 && imgContainer.getHeight() > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            maxScroll = maxScroll - statusBarHeight;
        }

        // hideLimit sits a sixth of the viewport above scrollY2; for the numbers above 3200 - 200
        // = 3000.
        int hideLimit = scrollY2 - ((mScrollView.getHeight() / 2) / 3);
        // maxScroll is kept at least 1 so the division below never divides by zero.
        if (maxScroll < 1) {
            maxScroll = 1;
        }

        double opacityF = 255.0 / maxScroll;
        float initialY = 0;
        // The toolbar turns opaque over a tenth of maxScroll once the reader passes it: with
        // maxScroll 500, scroll 510 gives 10 × 0.51 × 10 = 51, and scroll 550 or more clamps to
        // 255.
        double alphatransition = (scrollY1 - (maxScroll - initialY)) * opacityF * 10;
        if (alphatransition > 255) {
            alphatransition = 255;
        } else if (alphatransition < 0) {
            alphatransition = 0;
        }
        // The header moves at 30% of the scroll speed, giving a parallax effect.
        imgContainer.setTranslationY(scrollY1 * 0.3f);
        // smoothstatus
        findViewById(R.id.shadow_tool).setAlpha((float) ((255 - alphatransition) / 255));
        toolbar.getBackground().setAlpha((int) alphatransition);
        // Above the image limit the status bar stays transparent and the saved opacity is 0.
        if (scrollY1 < maxScroll) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            staticOpacity = 0;
        }
        // Once the scroll is a whole viewport past scrollY2, hideLimit grows by 99 times so the
        // near-end branches stop firing and the end-of-article state is cleared.
        if (scrollY1 > scrollY2 + mScrollView.getHeight()) {
            hideLimit = (hideLimit + similarheigth) * 99;
            toujoursvisible = false;

        }
        // smoothsleep
        if (scrollY1 < hideLimit) {
            // While the toolbar is opaque and not yet animating, it slides up by the distance
            // scrolled past the image limit, following the content.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.BASE) {
                if (toolbar.getTranslationY() > -h && alphatransition == 255 && startAnimate == false && !toujoursvisible && (scrollY1 - maxScroll - statusBarHeight) > 0) {
                    toolbar.setTranslationY(-(scrollY1 - maxScroll - statusBarHeight));
                }
            } else {
                if (toolbar.getTranslationY() > -h && alphatransition == 255 && startAnimate == false && !toujoursvisible) {
                    toolbar.setTranslationY(-(scrollY1 - maxScroll));
                }
            }
            // When it has gone by its full height, it is pinned at -h and the hide/show phase
            // starts.
            if (toolbar.getTranslationY() <= -h && startAnimate == false && alphatransition == 255 && !toujoursvisible) {


                startAnimate = true;
                toolbar.setTranslationY(-h);
            }

        }

        // Scrolling back until the toolbar is no longer opaque ends that phase and marks the
        // controls as shown.
        if (alphatransition < 255 && startAnimate == true) {
            startAnimate = false;
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Above the image limit the toolbar is always back at its rest position.
        if (scrollY1 < maxScroll) {
            toolbar.setTranslationY(0);
            toujoursvisible = false;
        }

        // Near the end of the article the toolbar and button box are brought back, opaque and with
        // the status colour, and stay shown.
        if (scrollY1 > hideLimit) {
            toujoursvisible = true;
            startAnimate = false;
            isFABOpen = false;
            if (!controlsVisible) {
                toolbar.setTitle(titleToolbar);
                toolbar.getBackground().setAlpha(255);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor(colorStatus));
                }
                staticOpacity = 255;
                toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                isFABOpen = false;
                box_bouton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                controlsVisible = true;
                scrolledDistance = 0;
            }

        }

        if (startAnimate) {
            // Scrolling on by more than the threshold while the controls show slides the toolbar
            // up and the button box down by its height plus bottom margin, and collapses the extra
            // buttons.
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                toolbar.animate().translationY(-h).setInterpolator(new AccelerateInterpolator(2));
                int rp = ((RelativeLayout.LayoutParams) box_bouton.getLayoutParams()).bottomMargin;
                isFABOpen = true;
                imageButton.setImageResource(R.drawable.open_menu);
                buttonAddFavori.setVisibility(View.GONE);
                buttonAddFavori.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();
                buttonShare.setVisibility(View.GONE);
                buttonShare.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();
                buttonSilent.setVisibility(View.GONE);
                buttonSilent.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();

                box_bouton.animate().translationY(rp + box_bouton.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
                controlsVisible = false;
                scrolledDistance = 0;
                toujoursvisible = false;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {

                // Scrolling back by more than the threshold while hidden brings the toolbar back
                // opaque and with its title, and slides the button box back.
                toolbar.setTitle(titleToolbar);
                toolbar.getBackground().setAlpha(255);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor(colorStatus));
                }
                staticOpacity = 255;
                toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                isFABOpen = false;
                box_bouton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // y is only summed in the direction that would change the state, so small moves the
            // other way do not cancel progress toward the threshold.
            if ((controlsVisible && y > 0) || (!controlsVisible && y < 0)) {
                scrolledDistance += y;
            }
        }


    }

    @Override
    public void onStop() {
        // Only a completed load sets SEOTitle and starts the indexing view, so only then is it
        // ended and the client disconnected.
        if(SEOTitle!=null) {
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    SEOTitle,
                    WEB_URL,
                    APP_URI
            );
            AppIndex.AppIndexApi.end(mClient, viewAction);
            mClient.disconnect();
        }
        super.onStop();

    }

    // ouvrir le formulaire (Reponse au commentaire)
    public void openCommentForm(View v) {
        // Marks the screen for a reload on return, opens HideActivity and briefly highlights the
        // settings row.
        needReload = true;
        Intent intent = new Intent(ReadActivity.this, HideActivity.class);
        startActivity(intent);
        clearMenuSetting();
    }

    // ouvrir le flux en mode lecture
    public void ouvrirFlux(View v) {
        // Same reload-on-return flow as openCommentForm, with the drawer redrawn first.
        clearMenuItem();
        needReload = true;
        Intent intent = new Intent(ReadActivity.this, HideActivity.class);
        startActivity(intent);
        clearMenuSetting();
    }

    // Open comment activity
    public void sendFeedback(View v) {
        // The comment screen gets the post id and whether new comments are allowed.
        Intent intent = new Intent(ReadActivity.this, CommentReadActivity.class);
        intent.putExtra("ID", postID);
        intent.putExtra("isOpen", isCommentOpen);
        startActivity(intent);
    }

    // Show Bubbles for menu
    public void showBubbles(View view) {
        // Nothing happens until all the button views are bound.
        if (ButtonSendFeedback == null || buttonAddFavori == null || buttonSilent == null || buttonShare == null || box_bouton == null) {
            // do nothing
        } else {
            if (custom.GetPref("show_share").equals("1")) {
                // The open or closed state is read from the first enabled button's translation: 0
                // means it sits collapsed, so this tap opens the group.
                isFABOpen = buttonShare.getTranslationY() == 0 ? true : false;
            } else {
                if (custom.GetPref("show_favori").equals("1")) {

                    isFABOpen = buttonAddFavori.getTranslationY() == 0 ? true : false;
                } else {
                    if (custom.GetPref("show_abonnement").equals("1")) {

                        isFABOpen = buttonSilent.getTranslationY() == 0 ? true : false;
                    }
                }
            }
            // On opening, each enabled button is made visible; the favourite and mute buttons only
            // on posts, and the comment count only when it is not "0".
            if (isFABOpen) {
                if (bulleCommentaires) {
                    if (!commentaireCount.getText().equals("0")) {
                        commentaireCount.setVisibility(View.VISIBLE);
                    }
                    ButtonSendFeedback.setVisibility(View.VISIBLE);
                }
                if (isPage.equals("0")) {
                    if (custom.GetPref("show_favori").equals("1")) {
                        buttonAddFavori.setVisibility(View.VISIBLE);
                    }
                    if (custom.GetPref("show_abonnement").equals("1")) {
                        buttonSilent.setVisibility(View.VISIBLE);
                    }
                }
                if (custom.GetPref("show_share").equals("1")) {
                    buttonShare.setVisibility(View.VISIBLE);
                }
            }

            // The toggle shows the close icon while open and the open icon while collapsed.
            int drawableId = !isFABOpen ? R.drawable.open_menu : R.drawable.closemenu;
            ((ImageButton) view).setImageResource(drawableId);
            int speed = 2;
            // Buttons stack upward from half the box height minus 10, less one share-button height
            // without a comment button; each enabled button adds its height plus 15 and a faster
            // interpolator. With a box of 200 and buttons of 120 that gives 225, 360 and 495.
            int translation = (box_bouton.getHeight() / 2) - 10;
            if (!bulleCommentaires) {
                translation -= buttonShare.getHeight();
            }
            if (custom.GetPref("show_share").equals("1")) {
                speed++;
                translation += buttonShare.getHeight() + 15;
                if (isFABOpen) {
                    buttonShare.animate().translationY(-translation).setInterpolator(new AccelerateInterpolator(speed)).start();
                } else {
                    buttonShare.animate().translationY(0).setInterpolator(new AccelerateInterpolator(speed)).start();
                }
            }
            if (isPage.equals("0")) {
                if (custom.GetPref("show_favori").equals("1")) {
                    speed++;
                    translation += buttonAddFavori.getHeight() + 15;
                    if (isFABOpen) {
                        buttonAddFavori.animate().translationY(-translation).setInterpolator(new AccelerateInterpolator(speed)).start();
                    } else {
                        buttonAddFavori.animate().translationY(0).setInterpolator(new AccelerateInterpolator(speed)).start();
                    }
                }
                if (custom.GetPref("show_abonnement").equals("1")) {
                    speed++;
                    translation += buttonSilent.getHeight() + 15;
                    if (isFABOpen) {
                        buttonSilent.animate().translationY(-translation).setInterpolator(new AccelerateInterpolator(speed)).start();
                    } else {
                        buttonSilent.animate().translationY(0).setInterpolator(new AccelerateInterpolator(speed)).start();
                    }
                }
            }
            // On closing, the buttons are hidden after their animations toward 0 are started.
            if (!isFABOpen) {
                buttonAddFavori.setVisibility(View.GONE);
                buttonShare.setVisibility(View.GONE);
                buttonSilent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0;

/**
 * Fetches the post JSON off the UI thread and fills the activity's views in onPostExecute; it is
 * static and keeps only an explicit reference to the activity.
 */
static class LoadData extends AsyncTask<String, String, JSONObject> {

	final ReadActivity activity;

	public LoadData(ReadActivity activity) {
		this.activity = activity;

	}

	/**
	 * args[0] is the read URL built in onCreate; the result may be null, which onPostExecute
	 * skips.
	 */
	protected JSONObject doInBackground(String... args) {
		JSONParser jParser = new JSONParser(activity.json_activity);

		// Getting JSON from URL
		final JSONObject json = jParser.getJSONFromUrl(args[0]);
		return json;

	}

	@Override
	protected void onPostExecute(JSONObject json) {

		// Any missing JSON key throws JSONException, which ends the fill-in at that point and
		// leaves the steps already done in place.
		try {
			if (json != null) {
				// Every entry of the "data" array is processed in order, each writing into the
				// same views and fields.
				JSONArray post = json.getJSONArray("data");

				for (int i = 0; i < post.length(); i++) {
					JSONObject c = post.getJSONObject(i);

					// SEO launches show the hidden seo_div again once an answer has arrived.
					if (activity.isSEO) {
						RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.seo_div);
						r1.setVisibility(View.VISIBLE);
					}

					// An SEO id that resolves to a category replaces this screen with ListActivity
					// on the category's post URL.
					if (activity.isSEO && c.getString("id").equals("cat")) {
						activity.finish();
						activity.overridePendingTransition(0, 0);
						String changeCatUrl = activity.custom.GetPref("mainUrl") + activity.getString(R.string.api_url_bycat) + c.getString("id_cat") + "/";
						Intent intent = new Intent(activity, ListActivity.class);
						intent.putExtra("url", changeCatUrl);
						activity.startActivity(intent);
						return;
					} else if (activity.isSEO && c.getString("id").equals("0")) {
						// An id of "0" means no post matched; the full permalink opens in
						// FormActivity when it is a valid URL, otherwise the home screen opens.
						activity.finish();
						activity.overridePendingTransition(0, 0);
						if (URLUtil.isValidUrl(activity.completePerma)) {
							Intent intent = new Intent(activity, FormActivity.class);
							intent.putExtra("permalink", activity.completePerma);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, StartActivity.class);
							intent.putExtra("white", "1");
							activity.startActivity(intent);
						}
						return;
					}
					// The server's id replaces the intent id, so later favourite, menu and
					// indexing steps use it.
					activity.postID = c.getString("id");
					// cat page
					if (c.getString("isPage").equals("1")) {
						activity.isPage = "1";
					}

					ProgressBar progBar = (ProgressBar) activity.findViewById(R.id.superload);
					activity.toolbar.setVisibility(View.VISIBLE);
					final TextView texte = (TextView) activity.findViewById(R.id.texte);
					LinearLayout biobox = (LinearLayout) activity.findViewById(R.id.biobox);
					TextView bioname = (TextView) activity.findViewById(R.id.bioname);
					TextView biocontent = (TextView) activity.findViewById(R.id.biocontent);
					final TextView biourl = (TextView) activity.findViewById(R.id.biourl);

					// The author bio is a JSON string of its own, shown only when the feature is
					// on and the item is not a page; only its first entry is used, and only when
					// it has both a name and a description.
					if (!c.getString("bio").equals("") && activity.custom.GetPref("bio").equals("1") && !activity.isPage.equals("1")) {

						JSONObject bioObject = new JSONObject(c.getString("bio"));
						JSONArray arryJsonArray = bioObject.getJSONArray("data");

						if (arryJsonArray.length() > 0) {
							for (int j = 0; j < arryJsonArray.length(); j++) {
								JSONObject item = arryJsonArray.getJSONObject(j);

								if (j == 0 && !item.getString("name").equals("") && !item.getString("description").equals("")) {
									biobox.setVisibility(View.VISIBLE);

									bioname.setText(item.getString("name"));
									if (!item.getString("url").equals("")) {
										biourl.setText(item.getString("url"));

										biourl.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(biourl.getText().toString()));
												activity.startActivity(browserIntent);
											}
										});
									}
									// The description is rendered as HTML with clickable links
									// coloured with the accent.
									biocontent.setText(Html.fromHtml(item.getString("description"), null, new ListTagHandler()));
									biocontent.setMovementMethod(LinkMovementMethod.getInstance());
									int highlightColor = Color.parseColor(activity.colorAccent);
									biocontent.setLinkTextColor(highlightColor);
								}

							}
						}
					}

					// Config Listener Share
					activity.buttonShare.setOnClickListener(new ShareClickListener(this, c));


					// A "commentopen" of "0" closes new comments; the comment button may still
					// show existing ones.
					if (c.getString("commentopen").equals("0")) {
						activity.isCommentOpen = false;
					}

					// Example: comments closed with a count of "3" still shows the button with 3;
					// closed with "0" hides it.
					if ((c.getString("commentopen").equals("1") || (c.getString("commentopen").equals("0") && !c.getString("commentaire_count").equals("0")))
							&& activity.custom.GetPref("commentaire").equals("1")) {
						activity.bulleCommentaires = true;

						activity.commentaireCount.setText(c.getString("commentaire_count"));

						if (activity.commentaireCount.getText().equals("0")) {
							activity.commentaireCount.setVisibility(View.GONE);
						}

					} else {
						activity.commentaireCount.setVisibility(View.GONE);
						activity.ButtonSendFeedback.setVisibility(View.GONE);
					}

					final TextView titreFixe = (TextView) activity.findViewById(R.id.titre);
					final ImageView image = (ImageView) activity.findViewById(R.id.image);



					// Native text mode renders the HTML through URLImageParser, then restyles
					// quotes and makes relative links absolute; an empty text falls back to the
					// WebView.
					if (!activity.webviewEnabled && !c.getString("texte").equals("")) {
						URLImageParser p = new URLImageParser(texte, activity.json_activity.getApplicationContext());
						texte.setText(Html.fromHtml(c.getString("texte"), p, new ListTagHandler()));

						// The text is copied into a SpannableString so its spans can be replaced
						// and correctLinkPaths can cast it.
						Spannable spans = new SpannableString(texte.getText());
						QuoteSpan[] quotes = spans.getSpans(0, spans.length(), QuoteSpan.class);

						for (QuoteSpan quote : quotes) {
							int start = spans.getSpanStart(quote);
							int end = spans.getSpanEnd(quote);
							int flags = spans.getSpanFlags(quote);
							String colorBack = "#FFFFFF";
							if (activity.custom.Read("NIGHTMODE") == 1) {
								colorBack = "#000000";
							}
							spans.removeSpan(quote);
							// Each quote span is swapped for a CustomQuoteSpan in the page and
							// accent colours plus a monospace font over the same range.
							spans.setSpan(new CustomQuoteSpan(Color.parseColor(colorBack), Color.parseColor(activity.colorAccent)), start, end, flags);
							spans.setSpan(new TypefaceSpan("monospace"), start, end, flags);
						}
						texte.setText(activity.correctLinkPaths(spans));
						texte.setMovementMethod(LinkMovementMethod.getInstance());
						texte.setLinkTextColor(Color.parseColor(activity.colorAccent));
					} else {
						// The WebView path loads the permalink with headers telling the server the
						// request comes from the app and whether night mode is on.
						activity.webviewEnabled = true;

						Map<String, String> headers = new HashMap<>();
						headers.put("X-WPAPPNINJA", "1");
						headers.put("X-WPAPPNINJA-NIGHT", activity.custom.Read("NIGHTMODE").toString());

						String url = c.getString("permalink");
						// The device's ANDROID_ID is sent as an extra header only when the
						// permalink starts with one fixed prefix.
						if (url.startsWith("http://cloud.appbuilder.example/me/"))
							headers.put("X-WPAPPNINJA-ID", Settings.Secure.getString(activity.json_activity.getContentResolver(), Settings.Secure.ANDROID_ID));
						WebView webView = (WebView) activity.findViewById(R.id.webview);
						webView.getSettings().setJavaScriptEnabled(true);

						webView.getSettings().setAppCachePath(activity.getApplicationContext().getCacheDir().getAbsolutePath());
						webView.getSettings().setAllowFileAccess(false);
						webView.getSettings().setAppCacheEnabled(true);
						webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

						// Offline, cached pages are used first rather than failing.
						if (!activity.isNetworkAvailable()) {
							webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						}
						webView.loadUrl(url, headers);
						// LoadDataWebChromeClient receives the progress bar, which this branch
						// leaves visible.
						webView.setWebChromeClient(new LoadDataWebChromeClient(this, webView, progBar));
					}

					// The server title is used only when no title was preloaded.
					if (!activity.titreLoaded) {
						titreFixe.setText(c.getString("titre"));
						titreFixe.setVisibility(View.VISIBLE);
					}

					activity.ilya.setText(c.getString("info"));
					final TextView author = (TextView) activity.findViewById(R.id.authorname);
					author.setText(c.getString("info_name"));
					final ImageView trombine = (ImageView) activity.findViewById(R.id.trombine);
					// The avatar shows only when one is given and avatars are enabled; otherwise
					// the date and name get fixed padding in place of the picture.
					if (!c.getString("info_avatar").equals("") && !activity.custom.GetPref("show_avatar").equals("0")) {
						trombine.setVisibility(View.VISIBLE);
						new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImageRound(c.getString("info_avatar"), trombine);
					} else {
						trombine.setVisibility(View.GONE);
						activity.ilya.setPadding(34, 5, 20, 7);
						author.setPadding(34, 5, 20, 4);

						if (activity.custom.GetPref("show_avatar").equals("0")) {
							author.setVisibility(View.GONE);
						}

					}
					// With dates hidden the date line is removed and the spacer views are shown in
					// its place.
					if (activity.custom.GetPref("show_date").equals("0")) {
						activity.ilya.setVisibility(View.GONE);
						View h1 = activity.findViewById(R.id.hide_me_no_date);
						View h2 = activity.findViewById(R.id.hide_me_no_date_b);
						h1.setVisibility(View.VISIBLE);
						h2.setVisibility(View.VISIBLE);
					} else {
						if (activity.custom.GetPref("show_avatar").equals("0"))
							activity.ilya.setText("   " + c.getString("info"));
					}
					// hide author box
					View v1 = activity.findViewById(R.id.hide_me_1);
					// Pages, or posts with both date and avatar hidden, lose the author box and
					// its spacer.
					if (activity.isPage.equals("1") || (activity.custom.GetPref("show_date").equals("0") && activity.custom.GetPref("show_avatar").equals("0"))) {
						v1.setVisibility(View.GONE);
						activity.findViewById(R.id.hide_me_2).setVisibility(View.GONE);
						activity.findViewById(R.id.spacerauthor).setVisibility(View.GONE);
					}

					// image "normale"
					if (c.getString("image").equals("")) {
						// With no image the header is hidden and the title becomes the coloured
						// block, as in onCreate.
						activity.imgContainer.setVisibility(View.GONE);
						titreFixe.setPadding(activity.paddingDPI, activity.getStatusBarHeight() + 64, activity.paddingDPI, activity.bottomPaddingTitre);
						titreFixe.setBackgroundColor(Color.parseColor(activity.colorPrimaire));
						titreFixe.setTextColor(Color.WHITE);
						View superlaserfront = activity.findViewById(R.id.shadow_tool);
						superlaserfront.setVisibility(View.GONE);
						if (!activity.isPage.equals("1"))
							activity.findViewById(R.id.spacerauthor).setVisibility(View.VISIBLE);
					} else if (!activity.imageLoaded) {
						// Only when no image was preloaded is the server image loaded, with a
						// plain white or black title under it.
						new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImage(c.getString("image"), image);
						activity.imgContainer.setVisibility(View.VISIBLE);
						activity.findViewById(R.id.hidden_wait_title).setVisibility(View.VISIBLE);

						titreFixe.setPadding(activity.paddingDPI, 48, activity.paddingDPI, 36);
						titreFixe.setBackgroundColor(Color.parseColor("#FFFFFF"));
						titreFixe.setTextColor(Color.parseColor("#000000"));

						if (activity.custom.Read("NIGHTMODE") == 1) {
							titreFixe.setBackgroundColor(Color.parseColor("#000000"));
							titreFixe.setTextColor(Color.parseColor("#FFFFFF"));
						}


						View superlaserfront = activity.findViewById(R.id.shadow_tool);
						superlaserfront.setVisibility(View.VISIBLE);
						activity.findViewById(R.id.spacerauthor).setVisibility(View.GONE);

					}
					// Posts that show the date or avatar get the author box back.
					if (!activity.isPage.equals("1")) {
						if (activity.custom.GetPref("show_date").equals("1") || activity.custom.GetPref("show_avatar").equals("1")) {
							View v2 = activity.findViewById(R.id.hide_me_1);
							v2.setVisibility(View.VISIBLE);
							activity.findViewById(R.id.hide_me_2).setVisibility(View.VISIBLE);
						}
					}

					// The toolbar title is finally the app name; the post's category becomes the
					// subtitle further on.
					if (activity.toolbar != null) {
						if (activity.isPage.equals("1")) {
							activity.titleToolbar = c.getString("titre");
						} else {
							activity.titleToolbar = c.getString("cat");
						}

						activity.titleToolbar = activity.custom.GetPref("app_name_");

						// savedCat lets the home button compare the category with the title extra.
						activity.savedCat = c.getString("cat");
						// The screen view is sent only when analytics was set up in onCreate.
						if (!activity.custom.GetPref("ua").equals("")) {
							ReadActivity.tracker.setScreenName(c.getString("titre"));
							ReadActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
						}
					}
					// Show Similar
					if (!c.getString("similaire").equals("") && activity.custom.GetPref("similaire").equals("1")) {
						// The similar posts are a JSON string of their own, each inflated as a
						// compact item, without bottom margin, when TYPE_DE_VUE is 1, otherwise as
						// a full item with a 20-pixel margin.
						JSONObject simObject = new JSONObject(c.getString("similaire"));
						JSONArray arrySimJsonArray = simObject.getJSONArray("data");

						int j = 0;
						LinearLayout similaireLayout = (LinearLayout) activity.findViewById(R.id.similairebibox_list);

						for (j = 0; j < arrySimJsonArray.length(); j++) {
							JSONObject itemSim = arrySimJsonArray.getJSONObject(j);
							int padd = 20;
							View view = null;
							if (activity.custom.Read("TYPE_DE_VUE") == 1) {
								view = activity.getLayoutInflater().inflate(R.layout.item_compact, null);
								padd = 0;
							} else {
								view = activity.getLayoutInflater().inflate(R.layout.item, null);
							}

							// Margins are set after addView so the view has LinearLayout params to
							// change.
							similaireLayout.addView(view);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
							params.setMargins(0, 0, 0, padd);
							view.setLayoutParams(params);

							TextView titre = (TextView) view.findViewById(R.id.titre);
							TextView texteSim = (TextView) view.findViewById(R.id.texte);
							final ImageView imageSim = (ImageView) view.findViewById(R.id.image);

							titre.setText(itemSim.getString("titre"));
							titre.setTag(itemSim.getString("image"));

							texteSim.setText(itemSim.getString("excerpt"));
							if (itemSim.getString("excerpt").equals("")) {
								ImageView p = (ImageView) view.findViewById(R.id.imageView);
								p.setVisibility(View.GONE);
							}

							if (!itemSim.getString("image").equals("") && !itemSim.getString("image").equals(" ")) {
								new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImage(itemSim.getString("image"), imageSim);
							} else {
								RelativeLayout noimg = (RelativeLayout) view.findViewById(R.id.no_image);
								noimg.setVisibility(View.GONE);
							}

							final ImageView onefav = (ImageView) view.findViewById(R.id.favorited);

							if (activity.custom.GetPref("show_favori").equals("0")) {
								onefav.setVisibility(View.GONE);
							}

							if (activity.custom.GetPref("FAVORIS").contains("!" + itemSim.getString("postID") + "!")) {
								onefav.setImageResource(R.drawable.fav_on);
							} else {
								onefav.setImageResource(R.drawable.starr);
							}

							// The post id is kept in the star's and the row's tags for
							// FavoriteClickListener and ItemClickListener.
							onefav.setTag(itemSim.getString("postID"));
							onefav.setClickable(true);

							onefav.setOnClickListener(new FavoriteClickListener(this));


							view.setTag(itemSim.getString("postID"));
							view.setOnClickListener(new ItemClickListener(this));

							// Dark theme inversion

							if (activity.custom.Read("NIGHTMODE") == 1) {
								ImageView p = (ImageView) view.findViewById(R.id.imageView);
								p.setColorFilter(Color.WHITE);
								onefav.setColorFilter(Color.WHITE);
							}

						}
						// j ends equal to the item count, so the block and its height for
						// onScrollChanged are used only when at least one item was added.
						if (j > 0) {

							similaireLayout.setVisibility(View.VISIBLE);
							activity.similaireLayout = similaireLayout;

						}

					}

					// mainCatId drives the mute toggle and the drawer highlight below.
					activity.mainCatId = c.getString("catID");
					// Unless this post is the home page, the highlight is cleared with -100 and
					// then set to the last menu index whose category id equals mainCatId or whose
					// page id equals the post id.
					if (!activity.custom.GetPref("pageAsHome").equals(activity.postID)) {
						activity.custom.Write("currentitem", -100);
						int[] menuIDS = activity.custom.ReadIntArray("MENU_ID");
						String[] menuTypes = activity.custom.ReadStringArray("MENU_TYPE");

						for (int k = 0; k < menuIDS.length; k++) {
							// Category entries match only with a non-empty category id, and both
							// ids are parsed as integers.
							if (menuTypes[k].equals("cat") && !activity.mainCatId.equals("")) {// cat
								if (menuIDS[k] == Integer.parseInt(activity.mainCatId)) {
									activity.custom.Write("currentitem", k);
								}
							} else { // page
								if (menuTypes[k].equals("page")) {
									if (menuIDS[k] == Integer.parseInt(activity.postID)) {
										activity.custom.Write("currentitem", k);
									}
								}
							}
						}
						// Redrawn now that the matching row is known.
						activity.clearMenuItem();
					}
					activity.mainCat = c.getString("cat");
					// The mute and favourite icons and flags start from the saved token strings,
					// so the toggles begin in the right state.
					if (activity.custom.GetPref("EXCLUDE_CAT").contains("!" + activity.mainCatId + "!")) {
						activity.buttonSilent.setImageResource(R.drawable.stream_offg);
						activity.isMuted = true;
					} else {
						activity.buttonSilent.setImageResource(R.drawable.stream_ong);
						activity.isMuted = false;
					}

					if (activity.custom.GetPref("FAVORIS").contains("!" + activity.postID + "!")) {
						activity.buttonAddFavori.setImageResource(R.drawable.fav_on);
						activity.isFaved = true;

					} else {
						activity.buttonAddFavori.setImageResource(R.drawable.starr);
						activity.isFaved = false;

					}

					if (activity.toolbar != null)
						activity.toolbar.setSubtitle(c.getString("cat"));

					// Setting SEOTitle also tells onStop to end the indexing view started here.
					activity.SEOTitle = c.getString("titre");
					activity.permalink = c.getString("permalink");
					activity.WEB_URL = Uri.parse(c.getString("permalink"));
					activity.APP_URI = Uri.parse("android-app://" + activity.getPackageName() + "/http/" + c.getString("permalink").replace("http://", "").replace("https://", ""));

					activity.mClient.connect();

					Action viewAction = Action.newAction(Action.TYPE_VIEW, activity.SEOTitle, activity.WEB_URL, activity.APP_URI);
					AppIndex.AppIndexApi.start(activity.mClient, viewAction);

					AdView adView1 = new AdView(activity.json_activity);
					AdView adView2 = new AdView(activity.json_activity);
					String adm_top = activity.custom.GetPref("admob_t");
					String adm_bottom = activity.custom.GetPref("admob_b");

					// Top and bottom medium-rectangle ads are added only in native text mode and
					// only for the ad unit ids that are set.
					if (adm_top.equals("") == false || adm_bottom.equals("") == false) {

						if (!activity.webviewEnabled) {
							if (adm_top.equals("") == false) {
								adView1.setAdSize(AdSize.MEDIUM_RECTANGLE);
								adView1.setAdUnitId(adm_top);
								AdRequest request = new AdRequest.Builder().build();
								adView1.loadAd(request);
								activity.findViewById(R.id.adView_top).setVisibility(View.VISIBLE);
								LinearLayout barre = (LinearLayout) activity.findViewById(R.id.adView_top);
								barre.addView(adView1);
							}

							if (adm_bottom.equals("") == false) {
								adView2.setAdSize(AdSize.MEDIUM_RECTANGLE);
								adView2.setAdUnitId(adm_bottom);
								AdRequest request = new AdRequest.Builder().build();
								adView2.loadAd(request);
								activity.findViewById(R.id.adView_bottom).setVisibility(View.VISIBLE);
								LinearLayout barre = (LinearLayout) activity.findViewById(R.id.adView_bottom);
								barre.addView(adView2);
							}
						}
					}

					// DISPLAY
					if (!activity.webviewEnabled) {
						// In native mode the text replaces the progress bar here; in WebView mode
						// the chrome client handles the bar.
						texte.setVisibility(View.VISIBLE);
						progBar.setVisibility(View.GONE);

					}

					// The button box starts 200 pixels below its place and slides in after 200 ms
					// over 400 ms.
					final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.box_bouton.getLayoutParams();
					int base = params.bottomMargin;

					activity.box_bouton.setTranslationY(200);
					activity.box_bouton.setVisibility(View.VISIBLE);

					// Counts the buttons the group will hold; the favourite and mute buttons count
					// only on posts.
					int number = 0;

					if (activity.bulleCommentaires) {
						number += 1;
					}
					if (activity.custom.GetPref("show_share").equals("1")) {
						number += 1;
					}
					if (activity.isPage.equals("0") && activity.custom.GetPref("show_abonnement").equals("1")) {
						number += 1;
					}
					if (activity.isPage.equals("0") && activity.custom.GetPref("show_favori").equals("1")) {
						number += 1;
					}

					// With no buttons the whole box is hidden.
					if (number == 0) {
						activity.box_bouton.setVisibility(View.GONE);
					}

					// With only the comment button there is nothing to expand, so the toggle is
					// hidden and the box is set to 250 pixels high.
					if (number == 1 && activity.bulleCommentaires) {
						activity.imageButton.setVisibility(View.GONE);
						ViewGroup.LayoutParams pparam = activity.box_bouton.getLayoutParams();
						pparam.height = 200 + 50;
						activity.box_bouton.setLayoutParams(pparam);
					}

					activity.box_bouton.animate().setDuration(400).setStartDelay(200).translationY(0).setInterpolator(new DecelerateInterpolator(1.f)).start();

					if (activity.bulleCommentaires) {
						activity.commentaireCount.setVisibility(View.VISIBLE);

						if (activity.commentaireCount.getText().equals("0")) {
							activity.commentaireCount.setVisibility(View.GONE);
						}

						activity.ButtonSendFeedback.setVisibility(View.VISIBLE);

					}

					// The extra buttons start invisible but keep their space; showBubbles reveals
					// them.
					activity.buttonAddFavori.setVisibility(View.INVISIBLE);
					activity.buttonShare.setVisibility(View.INVISIBLE);
					activity.buttonSilent.setVisibility(View.INVISIBLE);

					//RESET
					activity.resetMenu = activity.custom.Read("currentitem");
					// resetMenu records the drawer selection that onResume restores, and 0 is
					// stored under a key made of "read" and the post id.
					activity.custom.Write("read" + activity.postID, 0);

				}
			}
		} catch (JSONException e) {
			// A malformed answer stops the remaining fill-in and is only logged.
			e.printStackTrace();
		}
	}

}

}
