/*
 * Shows a list of posts fetched as JSON from a URL built from stored preferences, inside a themed
 * screen with a navigation drawer. The drawer holds an expandable menu plus fixed rows for home,
 * favorites, subscriptions and settings. onCreate picks colors and a theme, builds the drawer, the
 * menu and the post list, then starts a LoadData task. That task fetches in the background and
 * appends rows to categoryList, which LazyAdapter and EndlessScrollListener share. Which drawer
 * row is highlighted is decided by a "currentitem" value stored through Custom, which
 * clearMenuItem reads each time it repaints the drawer.
 */
package ninja.wpapp.wordpress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ninja.wpapp.shoppinglemanfr.R;

public class ListActivity extends AppCompatActivity {
    /**
     * Rows shown in the post list, one HashMap per post with keys id, titre, texte, image, cat,
     * sticky and maxID. The same instance goes to LazyAdapter and EndlessScrollListener, so it is
     * cleared and refilled in place and never replaced.
     */
    final ArrayList categoryList = new ArrayList();
    /**
     * URL of the feed now shown. onCreate sets it, a category tap replaces it, and a swipe refresh
     * reloads whatever it holds at that moment.
     */
    public String url;
    DrawerLayout Drawer;
    ListView list;
    LazyAdapter lazyAdapter;
    ProgressBar superload;
    Activity json_activity;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Index into the menu titles used for the subtitle. It is 0 until a category is tapped, so
     * onCreate's fallback subtitle is the first menu title.
     */
    int itemmenugris = 0;
    /**
     * Analytics property id read from the "ua" preference. An empty value turns off every tracker
     * call in this class.
     */
    String ua = "";
    Custom custom;
    private String thisisthetitle;
    private String colorPrimaire;
    private String colorStatus;
    /**
     * Set when HideActivity is opened from the drawer. onResume then restarts this screen with its
     * own intent.
     */
    private boolean needReload = false;
    /**
     * -1000 means "not yet captured". onCreate replaces it with the highlight value in force at
     * start, and onResume writes that value back.
     */
    private int resetMenu = -1000;
    /**
     * Becomes true on the first swipe refresh and is not set back anywhere in this class. From
     * then on, every LoadData created here clears the list before adding rows.
     */
    Boolean reset = false;
    private ExpandableListAdapter listAdapter;
    private HashMap listDataChild;
    private List listDataHeader;

    /**
     * Static, so it is shared by every instance of this screen. It is only assigned when ua is
     * non-empty, and each use is guarded by the same check.
     */
    static Tracker tracker;

    /**
     * Repaints the fixed drawer rows so that only the row matching "currentitem" is highlighted.
     * It also hides the favorites and subscriptions rows that the preferences turn off, and
     * refreshes the expandable menu adapter. It needs custom, listAdapter and colorStatus to be
     * set first, so it can only run after onCreate has built the menu.
     */
    final void clearMenuItem() {

        View ii;
        ImageView im;
        TextView txt;
        // Negative values name fixed rows: -99 home, -1 favorites, -2 subscriptions, -200
        // settings. A value of zero or more is a tapped child position of the expandable menu,
        // which highlights none of these rows.
        int currentitem = custom.Read("currentitem");
        RelativeLayout l = (RelativeLayout) findViewById(R.id.homepageitem);
        ImageView iml = (ImageView) findViewById(R.id.homeicon);
        TextView txtl = (TextView) findViewById(R.id.hometext);
        RelativeLayout l5 = (RelativeLayout) findViewById(R.id.settingitem);
        ImageView iml5 = (ImageView) findViewById(R.id.settingicon);
        TextView txtl5 = (TextView) findViewById(R.id.settingtext);
        RelativeLayout l2 = (RelativeLayout) findViewById(R.id.favoriitem);
        ImageView iml2 = (ImageView) findViewById(R.id.favicon);
        TextView txtl2 = (TextView) findViewById(R.id.favtext);
        RelativeLayout l3 = (RelativeLayout) findViewById(R.id.aboitem);
        ImageView iml3 = (ImageView) findViewById(R.id.subicon);
        TextView txtl3 = (TextView) findViewById(R.id.subtext);
        View separator = findViewById(R.id.separator_new_menu);
        // The separator is only hidden when both optional rows are off. The two checks below then
        // hide each row on its own.
        if (custom.GetPref("show_abonnement").equals("0") && custom.GetPref("show_favori").equals("0")) {
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
            if (l3 != null) {
                l3.setVisibility(View.GONE);
            }
            if (l2 != null) {
                l2.setVisibility(View.GONE);
            }
        }
        if (l3 != null && custom.GetPref("show_abonnement").equals("0")) {
            l3.setVisibility(View.GONE);
        }

        if (l2 != null && custom.GetPref("show_favori").equals("0")) {
            l2.setVisibility(View.GONE);
        }


        // Picks the row, icon and label to highlight. For example, a stored value of -1 selects
        // the favorites row.
        if (currentitem == -99) {
            ii = l;
            im = iml;
            txt = txtl;
        } else if (currentitem == -1) {
            ii = l2;
            im = iml2;
            txt = txtl2;

        } else if (currentitem == -2) {
            ii = l3;
            im = iml3;
            txt = txtl3;
        } else if (currentitem == -200) {
            ii = l5;
            im = iml5;
            txt = txtl5;
        } else {
            ii = null;
            im = null;
            txt = null;
        }

        // Redraws the expandable menu, whose adapter receives the same Custom instance.
        listAdapter.notifyDataSetChanged();

        // Day colors by default. NIGHTMODE equal to 1 swaps in a black background, a dark grey
        // selection and white icons and text.
        String fond = "#FFFFFF";
        String selected = "#EEEEEE";
        String pastille = "#555555";
        if (custom.Read("NIGHTMODE") == 1) {
            fond = "#000000";
            selected = "#191919";
            pastille = "#FFFFFF";
        }

        // Every fixed row is reset to the plain colors first, so a row highlighted by an earlier
        // call loses its highlight.
        l.setBackgroundColor(Color.parseColor(fond));
        iml.setColorFilter(Color.parseColor(pastille));
        txtl.setTextColor(Color.parseColor(pastille));
        l5.setBackgroundColor(Color.parseColor(fond));
        iml5.setColorFilter(Color.parseColor(pastille));
        txtl5.setTextColor(Color.parseColor(pastille));
        l2.setBackgroundColor(Color.parseColor(fond));
        iml2.setColorFilter(Color.parseColor(pastille));
        txtl2.setTextColor(Color.parseColor(pastille));
        l3.setBackgroundColor(Color.parseColor(fond));
        iml3.setColorFilter(Color.parseColor(pastille));
        txtl3.setTextColor(Color.parseColor(pastille));

        // ii is null for menu-child values, so no fixed row is highlighted. The selected row gets
        // the selection background, and its icon and label take the theme's status color.
        if (ii != null) {

            ii.setBackgroundColor(Color.parseColor(selected));
            im.setColorFilter(Color.parseColor(colorStatus));
            txt.setTextColor(Color.parseColor(colorStatus));
        }
    }

    /**
     * Briefly highlights the settings row by storing -200 and repainting. After 400 ms it restores
     * the previous value, so the highlight is only a short tap feedback.
     */
    private void clearMenuSetting() {
        final int currentitem = custom.Read("currentitem");
        custom.Write("currentitem", -200);

        clearMenuItem();
        Handler handler = new Handler();
        // The runnable captures the value read before the write, so the value that comes back is
        // the one from before the tap.
        handler.postDelayed(new Runnable() {
            public void run() {
                custom.Write("currentitem", currentitem);
                clearMenuItem();

                listAdapter.notifyDataSetChanged();


            }
        }, 400);

    }

    /**
     * Builds the data for the expandable menu: one group titled with the app name, whose children
     * are the stored menu titles. It also sets the home row's label and icon and tints the fixed
     * icons. It must run after setContentView because it looks up drawer views.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add(custom.GetPref("app_name_"));


        // Adding child data

        List<String> top250 = new ArrayList<>();
        // Child order follows the MENU_TITLE array, so childPosition in the click listener indexes
        // MENU_TYPE, MENU_LINK and MENU_ID the same way.
        Collections.addAll(top250, custom.ReadStringArray("MENU_TITLE"));


        listDataChild.put(listDataHeader.get(0), top250); // Header, Child data

        TextView home = (TextView) findViewById(R.id.hometext);
        home.setText(custom.GetPref("pageashometitle"));

        String theme = custom.GetPref("pageashomeicon");

        // getIdentifier returns 0 when no drawable has that name, and setImageResource with 0
        // leaves the view without an image.
        int resId = json_activity.getResources().getIdentifier(theme, "drawable", json_activity.getPackageName());
        ImageView iml = (ImageView) findViewById(R.id.homeicon);
        iml.setImageResource(resId);
        iml.setColorFilter(Color.parseColor(colorStatus));
        ImageView iml2 = (ImageView) findViewById(R.id.favicon);
        iml2.setColorFilter(Color.parseColor("#fec615"));
        ImageView iml3 = (ImageView) findViewById(R.id.subicon);
        // The subscriptions and settings icons are dark on the day theme and white on the night
        // theme. The home icon takes the status color and favorites a fixed yellow.
        if (custom.Read("NIGHTMODE") == 0) {

            iml3.setColorFilter(Color.parseColor("#222222"));
        } else {
            iml3.setColorFilter(Color.parseColor("#FFFFFF"));
        }
        ImageView iml5 = (ImageView) findViewById(R.id.settingicon);
        if (custom.Read("NIGHTMODE") == 0) {
            iml5.setColorFilter(Color.parseColor("#222222"));
        } else {
            iml5.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Sets up the screen in a fixed order. Colors and theme are chosen before setContentView, then
     * come the toolbar, the drawer menu, the feed URL and title, the list with its adapter and
     * listeners, and the first LoadData. Analytics, the ad banner and the drawer highlight come
     * last.
     */
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        json_activity = this;
        custom = new Custom(this);

        String theme = new Custom(this).GetPref("theme");


        // NIGHTMODE 0 picks the day style of the chosen theme, and any other value picks the night
        // style.
        int night = custom.Read("NIGHTMODE");
        // Each case sets two colors. colorPrimaire paints the toolbar in onResume, and colorStatus
        // tints the highlighted drawer row.
        switch (theme) {

            case "blueyellow":
                colorPrimaire = "#2196f3";
                colorStatus = "#0064c1";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Blueyellow);
                else
                    setTheme(R.style.AppTheme_night_Blueyellow);
                break;

            case "vert":
                colorPrimaire = "#4CAF50";
                colorStatus = "#1a7d1e";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Vert);
                else
                    setTheme(R.style.AppTheme_night_Vert);
                break;

            case "lime":
                colorPrimaire = "#cddc39";
                colorStatus = "#9baa07";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Lime);
                else
                    setTheme(R.style.AppTheme_night_Lime);
                break;

            case "rouge":
                colorPrimaire = "#F44336";
                colorStatus = "#c21104";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Rouge);
                else
                    setTheme(R.style.AppTheme_night_Rouge);
                break;

            case "orangeblue":
                colorPrimaire = "#ff9800";
                colorStatus = "#cd6600";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Orangeblue);
                else
                    setTheme(R.style.AppTheme_night_Orangeblue);
                break;
            case "grisrouge":
                colorPrimaire = "#607D8B";
                colorStatus = "#2e4b59";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Grisrouge);
                else
                    setTheme(R.style.AppTheme_night_Grisrouge);
                break;
            case "redblack":
                colorPrimaire = "#f44336";
                colorStatus = "#c21104";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Redblack);
                else
                    setTheme(R.style.AppTheme_night_Redblack);
                break;

            case "blue":
                colorPrimaire = "#03A9F4";
                colorStatus = "#0077c2";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Blue);
                else
                    setTheme(R.style.AppTheme_night_Blue);
                break;
            case "black":
                colorPrimaire = "#818286";
                colorStatus = "#4f5054";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Black);
                else
                    setTheme(R.style.AppTheme_night_Black);
                break;
            case "premium":
                // The premium colors come from string resources and are parsed later with
                // Color.parseColor, so they must be color strings such as "#RRGGBB".
                colorPrimaire = getString(R.string.premium_primary);
                colorStatus = getString(R.string.premium_status);
                String colorPrimaireDark = getString(R.string.premium_secondary);
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy_Premium);
                else
                    setTheme(R.style.AppTheme_night_Premium);
                break;
            // Any unknown or empty theme name falls back to these colors and the base day or night
            // style.
            default:
                colorPrimaire = "#03A9F4";
                colorStatus = "#333333";
                if (night == 0)
                    setTheme(R.style.AppTheme_dayy);
                else
                    setTheme(R.style.AppTheme_night);
                break;
        }
        // Runs after setTheme, because the theme has to be set before the views are inflated for
        // them to use it.
        setContentView(R.layout.list);

        // Four arrays read in parallel and indexed by the same menu position, so they need the
        // same length.
        final String[] menuTitles = custom.ReadStringArray("MENU_TITLE");


        final String[] menuLinks = custom.ReadStringArray("MENU_LINK");

        final String[] menuTypes = custom.ReadStringArray("MENU_TYPE");

        final int[] menuIds = custom.ReadIntArray("MENU_ID");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(custom.GetPref("app_name_"));
            // From Lollipop on, the status bar is made transparent and the toolbar is pushed down
            // by the status bar height. For example, a 63 px status bar gives the toolbar 63 px of
            // top padding, so its content stays below the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0);
                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }

        }

        // get the listview
        final ExpandableListView expListView = (ExpandableListView) findViewById(R.id.RecyclerView);
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with no parent and added before setAdapter, as ExpandableListView requires on
        // older platform versions.
        View header = inflater.inflate(R.layout.header_expandable, null);
        View footer = inflater.inflate(R.layout.footer_expandable, null);


// Add header view to the expandable list
        expListView.addHeaderView(header);
// Add footer to the expandable list
        expListView.addFooterView(footer);

        // preparing list data
        prepareListData();

        // listDataHeader and listDataChild must already be filled by prepareListData.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, custom);

        // setting list adapter
        expListView.setAdapter(listAdapter);
        // Places the group indicator at x 50 to 50 px, a zero-width range.
        expListView.setIndicatorBounds(50, 50);

        expListView
                .setOnChildClickListener(new OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition,
                                                int childPosition, long id) {
                        // The tapped child position is stored as the highlight value before the
                        // tap is acted on, so clearMenuItem removes the fixed-row highlight.
                        custom.Write("currentitem", childPosition);
                        clearMenuItem();
                        // Types other than page, cat, link and form do nothing beyond closing the
                        // drawer.
                        switch (menuTypes[childPosition]) {

                            case "page":
                                Intent tuturitem = new Intent(ListActivity.this, ReadActivity.class);
                                tuturitem.putExtra("ID", String.valueOf(menuIds[childPosition]));
                                tuturitem.putExtra("isPage", "1");
                                tuturitem.putExtra("preloadTitre", menuTitles[childPosition]);
                                startActivity(tuturitem);
                                break;

                            case "cat":
                                url = custom.GetPref("mainUrl") + getString(R.string.api_url_bycat) + menuIds[childPosition] + "/";
                                itemmenugris = childPosition;
                                if (toolbar != null) {
                                    toolbar.setTitle(custom.GetPref("app_name_"));
                                    toolbar.setSubtitle(menuTitles[childPosition]);
                                    if (!ua.equals("")) {

                                        tracker.setScreenName(menuTitles[childPosition]);
                                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                                    }
                                }
                                // The list is hidden and the progress bar shown until LoadData's
                                // onPostExecute swaps them back.
                                list.setVisibility(View.GONE);
                                list.setSelectionAfterHeaderView();
                                superload.setVisibility(View.VISIBLE);

                                // Rows are cleared here whatever the reset flag holds, so a
                                // category switch never mixes old and new posts.
                                categoryList.clear();
                                lazyAdapter.lastPosition = -1;
                                lazyAdapter.animate = false;
                                lazyAdapter.notifyDataSetChanged();

                                // Starts the fetch for the new category.
                                new LoadData(reset).execute(url);
                                break;
                            // Hands the stored link to any app that handles ACTION_VIEW for it.
                            case "link":
                                Intent I = new Intent(Intent.ACTION_VIEW);
                                I.setData(Uri.parse(menuLinks[childPosition]));
                                startActivity(I);
                                break;
                            case "form":

                                Intent iform = new Intent(ListActivity.this, FormActivity.class);
                                iform.putExtra("ID", String.valueOf(menuIds[childPosition]));
                                iform.putExtra("preloadTitre", menuTitles[childPosition]);
                                startActivity(iform);
                                break;
                        }

                        Drawer.closeDrawers();
                        // Returning false leaves the click unconsumed by this listener.
                        return false;
                    }
                });

        // Keeps at most one group open by collapsing every other group. With the single group
        // built in prepareListData, this only matters if more groups are added.
        expListView.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                int i;
                for (i = 0; i < listAdapter.getGroupCount(); i++)
                    if (groupPosition != i) expListView.collapseGroup(i);

            }
        });

        // Listview Group click listener
        expListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list expand and collapse the group as usual.
                return false;
            }
        });
        // The single menu group starts expanded.
        expListView.expandGroup(0);


        ua = custom.GetPref("ua");
        // Default feed is the recent-posts endpoint. A non-empty "url" extra replaces it.
        url = custom.GetPref("mainUrl") + getString(R.string.api_url_recent) + "/";
        Intent i = getIntent();
        if (i.getStringExtra("url") != null && !i.getStringExtra("url").equals(""))
            url = i.getStringExtra("url");

        // Any URL that contains the custom API segment is rebuilt from mainUrl, that segment, a
        // fixed marker and the EXCLUDE_CAT preference.
        if (url.contains("/" + getString(R.string.api_url_custom))) {
            url = custom.GetPref("mainUrl") + getString(R.string.api_url_custom) + "!00000!" + custom.GetPref("EXCLUDE_CAT") + "/";
        }

        // Records whether the caller passed its own subtitle, so the fallback below does not
        // overwrite it.
        boolean title = false;
        if (i.getStringExtra("thisisthetitle") != null && !i.getStringExtra("thisisthetitle").equals("")) {
            thisisthetitle = i.getStringExtra("thisisthetitle");
            title = true;
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);


        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);


        // With clean_menu set, no drawer toggle is attached and the toolbar shows an up arrow.
        // onOptionsItemSelected handles that arrow by finishing the screen.
        final boolean cleanm = getIntent().getBooleanExtra("clean_menu", false);
        if (!cleanm) {
            // Repaints the highlight every time the drawer opens, so it reflects changes made by
            // other screens.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.ouvrir, R.string.fermer) {

                public void onDrawerClosed(View view) {
                }

                public void onDrawerOpened(View drawerView) {
                    clearMenuItem();
                }
            };

            Drawer.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            if (toolbar != null) {

                toolbar.setVisibility(View.VISIBLE);
                toolbar.getBackground().setAlpha(255);

                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        list = (ListView) findViewById(R.id.main_content);

        // TYPE_DE_VUE 0 separates rows by 20 px, and any other view type draws them edge to edge.
        if (custom.Read("TYPE_DE_VUE") == 0)
            list.setDividerHeight(20);
        else
            list.setDividerHeight(0);

        // The adapter keeps the shared categoryList. Animation stays off until resetAnimate turns
        // it on after the first load.
        lazyAdapter = new LazyAdapter(this, categoryList);
        lazyAdapter.animate = false;
        list.setAdapter(lazyAdapter);

        // Pull-to-refresh reloads the current URL with reset set to true, so the list is cleared
        // before the new rows are added.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                reset = true;
                mSwipeRefreshLayout.setRefreshing(true);
                new LoadData(reset).execute(url);
            }
        });


        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The post id and sticky flag come from TextViews inside the tapped row, which the
                // row view must contain.
                final String id_post = ((TextView) view.findViewById(R.id.id)).getText().toString();
                final String id_sticky = ((TextView) view.findViewById(R.id.sticky)).getText().toString();
                Intent intent;
                // A sticky row opens StartActivity with the id as an integer page id, so that id
                // must be numeric or parseInt throws. Other rows open the post in ReadActivity.
                if (id_sticky.equals("1")) {
                    intent = new Intent(ListActivity.this, StartActivity.class);
                    intent.putExtra("PAGE_ID", Integer.parseInt(id_post));
                    startActivity(intent);
                } else {

                    intent = new Intent(ListActivity.this, ReadActivity.class);
                    intent.putExtra("ID", id_post);

                    startActivity(intent);

                }

            }
        });

        // Initialize EndlessScrollListener
        final EndlessScrollListener listScroll = new EndlessScrollListener(categoryList, lazyAdapter, this);


        // The scroll listener gets the same list and adapter, so rows it appends show up in this
        // list.
        list.setOnScrollListener(listScroll);


        // Looked up before the first LoadData, because onPostExecute hides it.
        superload = (ProgressBar) findViewById(R.id.superload);

        new LoadData(reset).execute(url);

        // Subtitle priority: custom feed, then favorites, then recent, then the caller's title.
        // Without any of these it falls back to menuTitles[0], which needs MENU_TITLE to be
        // non-empty.
        if (url.contains("/" + getString(R.string.api_url_custom))) {
            thisisthetitle = getString(R.string.recents);
        } else if (url.contains("/" + getString(R.string.api_url_fav))) {
            thisisthetitle = getString(R.string.favorites);

        } else if (url.contains("/" + getString(R.string.api_url_recent))) {
            thisisthetitle = getString(R.string.arecent);
        } else if (!title) thisisthetitle = menuTitles[itemmenugris];

        if (toolbar != null) {
            toolbar.setTitle(custom.GetPref("app_name_"));
            toolbar.setSubtitle(thisisthetitle);
        }
        if (!ua.equals("")) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Local hits are sent every 1800 seconds, and each screen view here is sent under the
            // current subtitle.
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker(ua);
            tracker.enableExceptionReporting(true);
            tracker.setScreenName(thisisthetitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


        // A non-empty admob_float unit id adds a smart banner to the floating bar.
        if (!custom.GetPref("admob_float").equals("")) {

            AdView storeAdView = new AdView(this);
            storeAdView.setAdSize(AdSize.SMART_BANNER);
            storeAdView.setAdUnitId(custom.GetPref("admob_float"));
            storeAdView.loadAd(new AdRequest.Builder().build());

            findViewById(R.id.floatingbar).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.floatingbar)).addView(storeAdView);

            RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
            // Adds a 90 px bottom margin to the loading layout so the banner does not cover its
            // lower part.
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, 90);
            loading.setLayoutParams(marginParams);


        }

        // Paints the drawer before capturing the highlight value that onResume restores.
        clearMenuItem();
        resetMenu = custom.Read("currentitem");


    }

    /**
     * Drawer row handler: marks subscriptions (-2) as highlighted, then opens StartActivity with
     * page id -2.
     */
    public void abonnements(View v) {


        custom.Write("currentitem", -2);
        clearMenuItem();

        Intent intent = new Intent(ListActivity.this, StartActivity.class);
        intent.putExtra("PAGE_ID", -2);
        startActivity(intent);
    }

    /**
     * Drawer row handler for favorites: same pattern, with value and page id -1.
     */
    public void favoris(View v) {


        custom.Write("currentitem", -1);
        clearMenuItem();

        Intent intent = new Intent(ListActivity.this, StartActivity.class);
        intent.putExtra("PAGE_ID", -1);
        startActivity(intent);


    }


    /**
     * Drawer row handler for the home row: highlight value -99, but StartActivity receives page id
     * 0.
     */
    public void homepage(View v) {


        custom.Write("currentitem", -99);
        clearMenuItem();

        Intent intent = new Intent(ListActivity.this, StartActivity.class);
        intent.putExtra("PAGE_ID", 0);
        startActivity(intent);

    }


    /**
     * With clean_menu set the menu stays empty. Otherwise it inflates the menu with or without
     * search and may add a featured action with id 200.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final boolean cleanm = getIntent().getBooleanExtra("clean_menu", false);

        if (!cleanm) {
            MenuInflater inflater = getMenuInflater();
            // Position of the featured item among the menu items. It is 1 after the no-search menu
            // and 2 after the search menu, so each menu resource must place exactly that many
            // items before it.
            int next = 1;
            if (custom.GetPref("show_search").equals("1")) {
                next = 2;
                inflater.inflate(R.menu.menu, menu);

                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                // Wires the search field to SearchableActivity through the system SearchManager.
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                ComponentName cn = new ComponentName(this, SearchableActivity.class);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
                searchView.setQueryHint(getString(R.string.hint));

            } else
                inflater.inflate(R.menu.menu_nosearch, menu);

            String feat_form = custom.GetPref("feat_form");
            String feat_form_icon = custom.GetPref("feat_form_icon");


            // An empty feat_form adds no featured action. feat_form_icon names a drawable that is
            // looked up by name at runtime.
            if (!feat_form.equals("")) {

                int theme = json_activity.getResources().getIdentifier(feat_form_icon, "drawable", json_activity.getPackageName());
                menu.add(0, 200, 0, "").setIcon(theme).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // Menu icons are tinted white with SRC_ATOP, which keeps the icon's shape and
                // replaces its color.
                menu.getItem(next).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);


            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here report true. All others go to the superclass.
        boolean retour = true;
        switch (item.getItemId()) {
            // The up arrow shown in clean_menu mode closes this screen without a transition
            // animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            // The featured action added in onCreateOptionsMenu. What it opens depends on
            // feat_form_type, and feat_form holds a form id, a link, a page id or a post id.
            case 200:

                Intent intent;
                switch (custom.GetPref("feat_form_type")) {
                    case "form":
                        intent = new Intent(this, FormActivity.class);
                        intent.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
                        intent.putExtra("ID", custom.GetPref("feat_form"));
                        startActivity(intent);
                        break;
                    case "link":
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(custom.GetPref("feat_form")));
                        startActivity(intent);
                        break;
                    case "cat":
                        intent = new Intent(this, StartActivity.class);
                        // For "cat" the feat_form value is parsed as an integer page id, so it
                        // must be numeric.
                        intent.putExtra("PAGE_ID", Integer.parseInt(custom.GetPref("feat_form")));
                        startActivity(intent);
                        break;
                    case "page":
                        intent = new Intent(this, ReadActivity.class);
                        // CLEAR_TOP reuses an existing ReadActivity in the task and removes the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ID", custom.GetPref("feat_form"));
                        intent.putExtra("isPage", "1");
                        intent.putExtra("preloadTitre", custom.GetPref("feat_form_title"));
                        startActivity(intent);
                        break;
                }

                break;

            default:
                retour = super.onOptionsItemSelected(item);
                break;
        }


        return retour;


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean cleanm = getIntent().getBooleanExtra("clean_menu", false);

        // In clean_menu mode it returns true directly, so the empty menu is still shown. Otherwise
        // the superclass decides.
        return cleanm || super.onPrepareOptionsMenu(menu);

    }

    /**
     * Runs on each return to this screen. It repaints the toolbar, restarts the screen if
     * HideActivity was opened, puts back the initial highlight value and redraws the drawer and
     * the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);

            // The toolbar color is set here instead of in onCreate, so it is applied again every
            // time the screen comes back.
            toolbar.setBackgroundColor(Color.parseColor(colorPrimaire));
        }

        if (needReload) {
            needReload = false;
            Intent intent = getIntent();
            // Restarts with the same intent in a fresh task, so the whole screen is rebuilt,
            // including the theme chosen in onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        }

        // Brings back the highlight value captured at the end of onCreate, undoing the values
        // written by drawer taps made before leaving.
        if (resetMenu != -1000)
            custom.Write("currentitem", resetMenu);

        clearMenuItem();
        lazyAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the screen for a restart on return, opens HideActivity, and briefly highlights the
     * settings row.
     */
    public void openCommentForm(View v) {

        needReload = true;
        startActivity(new Intent(this, HideActivity.class));
        clearMenuSetting();
    }

    /**
     * Same as openCommentForm, with an extra repaint before leaving.
     */
    public void ouvrirFlux(View v) {

        clearMenuItem();
        needReload = true;
        startActivity(new Intent(this, HideActivity.class));
        clearMenuSetting();
    }

    /**
     * Turns row animation on 400 ms after a load, so rows already loaded appear without animation
     * and rows added later animate.
     */
    final void resetAnimate() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                lazyAdapter.animate = true;
            }
        }, 400);
    }

    /**
     * Fetches one page of posts off the UI thread and, back on the UI thread, appends them to
     * categoryList and updates the list, empty-state label, spinner and refresh indicator.
     */
    class LoadData extends AsyncTask<String, Void, JSONObject> {

        /**
         * Captured when the task is created, so a later change to the activity's reset flag does
         * not affect a task already running.
         */
        final Boolean reset;

        public LoadData(Boolean reset) {
            this.reset = reset;
        }

        /**
         * Runs on a background thread and returns the parsed response, or whatever JSONParser
         * gives back on failure.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser(json_activity);
            // Get JSON from URL
            JSONObject json = jParser.getJSONFromUrl(args[0]);


            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // Clears the rows before appending, so a refresh replaces the list instead of
                    // extending it.
                    if (reset) {
                        categoryList.clear();
                        lazyAdapter.lastPosition = -1;
                        lazyAdapter.notifyDataSetChanged();
                    }

                    // Posts must come under a "data" array. A missing key goes to the catch block.
                    JSONArray contacts = json.getJSONArray("data");

                    // looping through all posts
                    int i;
                    // i is left at the number of rows added from this response, which decides
                    // below whether anything was found.
                    for (i = 0; i < contacts.length(); i++) {


                        // Every key below is required. A missing one throws JSONException; the rows
                        // added so far are then shown as they are.
                        JSONObject c = contacts.getJSONObject(i);

                        String id = c.getString("id");
                        String titre = c.getString("titre");
                        String texte = c.getString("texte");

                        String image = c.getString("image");
                        String cat = c.getString("cat");
                        String sticky = c.getString("sticky");
                        String maxID = c.getString("maxID");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", id);
                        map.put("titre", titre);
                        map.put("texte", texte);
                        map.put("image", image);
                        map.put("cat", cat);
                        map.put("sticky", sticky);
                        map.put("maxID", maxID);

                        categoryList.add(map);

                    }
                    TextView noresult = (TextView) findViewById(R.id.noresult);

                    // Only rows from this response count. An empty "data" array hides the list and
                    // shows the no-result label.
                    if (i > 0) {


                        if (noresult != null) noresult.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        superload.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        lazyAdapter.notifyDataSetChanged();


                    } else {
                        if (noresult != null) noresult.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);

                        superload.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // Animation is turned back on after every response that was not null, whether
                    // or not it held any rows.
                    resetAnimate();
                }
            } catch (JSONException e) {
                // On a malformed response the no-result label only appears if no rows are left.
                // Otherwise the rows already added stay visible.
                e.printStackTrace();
                TextView noresult = (TextView) findViewById(R.id.noresult);
                if (noresult != null && categoryList.isEmpty()) noresult.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                superload.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                lazyAdapter.notifyDataSetChanged();
            }
        }
    }
}
