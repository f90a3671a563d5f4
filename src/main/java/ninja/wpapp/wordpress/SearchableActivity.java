/*
 * Search screen that applies the theme chosen in preferences and reads the query from the
 * launching search intent. It builds a search API URL from the site URL and the encoded query.
 * LoadData fetches the JSON on a background thread through JSONParser, then on the main thread
 * fills categoryList, which LazyAdapter shows in the list. The same list and adapter are also
 * passed to EndlessScrollListener. onNewIntent clears the shown results and reruns the search for
 * a new query. An analytics screen view and a floating ad banner are added only when their
 * preferences are non-empty.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

public class SearchableActivity extends AppCompatActivity {

    /**
     * Rebuilt on every search from mainUrl, the search API path and the encoded query.
     */
    public String url;
    /**
     * Result rows, each a map of the seven string fields LoadData reads. It is final and is
     * cleared and refilled in place, because the adapter and scroll listener are given this same
     * reference.
     */
    final ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    LazyAdapter lazyAdapter;
    ListView list;
    ProgressBar superload;
    /**
     * Set to this in onCreate; LoadData hands it to JSONParser.
     */
    Activity json_activity;
    /**
     * Given to each LoadData; true makes it clear earlier rows before adding new ones. This class
     * only ever assigns true.
     */
    private Boolean reset = true;
    private String query;
    private Custom custom;

    @SuppressWarnings("deprecation")
    private void doMySearch(String query) throws UnsupportedEncodingException {

        list = (ListView) findViewById(R.id.main_content);
        // A TYPE_DE_VUE value of 0 gives 20 px gaps between rows; any other value gives none.
        if (custom.Read("TYPE_DE_VUE") == 0) {
            list.setDividerHeight(20);
        } else {
            list.setDividerHeight(0);
        }

        lazyAdapter = new LazyAdapter(SearchableActivity.this, categoryList);
        // Row animation stays off while the first results fill the list; resetAnimate turns it
        // back on 400 ms after a successful load.
        lazyAdapter.animate = false;
        list.setAdapter(lazyAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent in = new Intent(SearchableActivity.this, ReadActivity.class);
                // The clicked position indexes categoryList directly to pass the row's id, title
                // and image to ReadActivity.
                String ID = ((HashMap<String, String>)categoryList.get(position)).get("id");
                in.putExtra("ID", ID);
                String titre = ((HashMap<String, String>)categoryList.get(position)).get("titre");
                in.putExtra("preloadTitre", titre);
                String image = ((HashMap<String, String>)categoryList.get(position)).get("image");
                in.putExtra("preloadImage", image);
                startActivity(in);
            }

        });

        list.setOnScrollListener(new EndlessScrollListener(categoryList, lazyAdapter, SearchableActivity.this));
        superload = (ProgressBar) findViewById(R.id.superload);
        // For example "red shoes" encodes to "red+shoes", giving mainUrl + api_url_search +
        // "red+shoes/".
        String encoded = URLEncoder.encode(query, "utf-8");
        url = custom.GetPref("mainUrl") + getString(R.string.api_url_search)
                + encoded + "/";
        LoadData mLoadData = new LoadData(SearchableActivity.this, reset);
        mLoadData.execute(url);
    }

    /**
     * Only ACTION_SEARCH intents start a search; any other action leaves the screen unchanged.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            try {
                doMySearch(query);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to a Handler made on the calling thread; LoadData calls this from onPostExecute, so
     * the flag flips on the main thread.
     */
    final void resetAnimate() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                lazyAdapter.animate = true;
            }
        };
        handler.postDelayed(r, 400);
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        custom = new Custom(this);

        json_activity = this;

        // The theme preference picks a style pair, and NIGHTMODE 0 selects the day style while any
        // other value selects the night one. Unknown names fall back to the default pair. setTheme
        // runs before setContentView so the inflated views use it.
        String color = custom.GetPref("theme");
        int nightmode = new Custom(this).Read("NIGHTMODE");
        switch (color) {
            case "orangeblue": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Orangeblue);
                } else {
                    setTheme(R.style.AppTheme_night_Orangeblue);
                }
                break;
            }
            case "black": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Black);
                } else {
                    setTheme(R.style.AppTheme_night_Black);
                }
                break;
            }
            case "redblack": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Redblack);
                } else {
                    setTheme(R.style.AppTheme_night_Redblack);
                }
                break;
            }
            case "grisrouge": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Grisrouge);
                } else {
                    setTheme(R.style.AppTheme_night_Grisrouge);
                }
                break;
            }
            case "blueyellow": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Blueyellow);
                } else {
                    setTheme(R.style.AppTheme_night_Blueyellow);
                }
                break;
            }
            case "lime": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Lime);
                } else {
                    setTheme(R.style.AppTheme_night_Lime);
                }
                break;
            }
            case "vert": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    setTheme(R.style.AppTheme_night_Vert);
                }
                break;
            }
            case "blue": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    setTheme(R.style.AppTheme_night_Blue);
                }
                break;
            }
            case "rouge": {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    setTheme(R.style.AppTheme_night_Rouge);
                }
                break;
            }
            case "premium": {
                String primaryColor = getString(R.string.premium_secondary);
                String secondareyColor = getString(R.string.premium_primary);
                String statusBarColor = getString(R.string.premium_status);
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy_Premium);
                } else {
                    setTheme(R.style.AppTheme_night_Premium);
                }
                break;
            }
            default: {
                if(nightmode==0) {
                    setTheme(R.style.AppTheme_dayy);
                } else {
                    setTheme(R.style.AppTheme_night);
                }
            }
        }

        setContentView(R.layout.search);

        Intent intent = getIntent();
        // Read here as well so the toolbar title can show the query before handleIntent runs.
        query = intent.getStringExtra(SearchManager.QUERY);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(query);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // On Lollipop and later the status bar becomes transparent and the toolbar is padded
            // down by the system status bar height. If that dimension is not found, the top
            // padding stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                int resourceId = getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = 0;
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                int px = 0;
                toolbar.setPadding(0, statusBarHeight, 0, px);
            }
        }

        handleIntent(intent);

        String id_analytics = custom.GetPref("ua");

        // Analytics runs only when the "ua" preference is non-empty, with local dispatch every
        // 1800 seconds and the query appended to the screen name.
        if (!id_analytics.equals("")) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            Tracker t = analytics.newTracker(id_analytics);
            t.enableExceptionReporting(true);
            t.setScreenName(getString(R.string.recherche_) + query);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The banner is added only when an ad unit ID is stored. The loading bar's bottom margin
        // is then set to 120 px so it sits above the banner.
        if (!custom.GetPref("admob_float").equals("")) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(custom.GetPref("admob_float"));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            LinearLayout layout = (LinearLayout) findViewById(R.id.floatingbar);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                layout.addView(adView);
            }
            ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
            if (loading != null) {
                ViewGroup.MarginLayoutParams bottomMargin = (ViewGroup.MarginLayoutParams) loading
                        .getLayoutParams();
                bottomMargin.setMargins(bottomMargin.leftMargin, bottomMargin.topMargin, bottomMargin.rightMargin, 120);
                loading.setLayoutParams(bottomMargin);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setQueryHint(getString(R.string.hint));
        // Prefills the search box with the current query without submitting it, and clears focus
        // so the field is not focused on open.
        search.setQuery(query, false);
        search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        search.setIconified(false);
        search.clearFocus();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses list, superload and lazyAdapter, which an earlier doMySearch set. The old rows are
     * hidden and cleared, with the spinner shown, before the new query runs.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        TextView noresult = (TextView) findViewById(R.id.noresult);
        if (noresult != null) {
            noresult.setVisibility(View.GONE);
        }
        list.setVisibility(View.GONE);
        superload.setVisibility(View.VISIBLE);
        categoryList.clear();
        // Resetting lastPosition to -1 lets the adapter treat the next rows as new.
        lazyAdapter.lastPosition = -1;
        lazyAdapter.notifyDataSetChanged();
        reset = true;
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes this screen without animation; every other item goes to the superclass.
        boolean ok = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                ok = true;
                break;
            default:
                break;
        }

        if (ok) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar's visibility and full opacity each time the screen returns.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }
    }

    public void openCommentForm(View v) {
        Intent i = new Intent(this, HideActivity.class);
        startActivity(i);
    }

/**
 * Static nested task that reaches the activity only through its field. doInBackground fetches the
 * JSON for the URL in args[0], and onPostExecute updates the activity's list and views on the main
 * thread.
 */
static class LoadData extends AsyncTask<String, Object, JSONObject> {

    final SearchableActivity activity;
    final Boolean reset;

    public LoadData(SearchableActivity searchableActivity, Boolean reset) {
        super();
        activity = searchableActivity;
        this.reset = reset;
    }

    /**
     * Only the first argument is used.
     */
    protected JSONObject doInBackground(String... args) {
        JSONParser jParser = new JSONParser(activity.json_activity);
        JSONObject json = jParser.getJSONFromUrl(args[0]);
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json != null) {
            try {
                int counter = 0;
                // With reset, a new response replaces the rows instead of extending them.
                if (reset) {
                    activity.categoryList.clear();
                    activity.lazyAdapter.lastPosition = -1;
                    activity.lazyAdapter.notifyDataSetChanged();
                }
                // Every item needs all seven string fields. If one is missing, a JSONException
                // ends the loop. Items added before it stay in categoryList and are shown.
                JSONArray android = json.getJSONArray("data");
                // counter counts only the rows this response added.
                for (int i = 0; i < android.length(); i++) {
                    JSONObject c = android.getJSONObject(i);
                    String id = c.getString("id");
                    String titre = c.getString("titre");
                    String texte = c.getString("texte");
                    String image = c.getString("image");
                    String cat = c.getString("cat");
                    String sticky = c.getString("sticky");
                    String maxID = c.getString("maxID");
                    HashMap<String, String> arrayList = new HashMap<>();
                    arrayList.put("id", id);
                    arrayList.put("titre", titre);
                    arrayList.put("texte", texte);
                    arrayList.put("image", image);
                    arrayList.put("cat", cat);
                    arrayList.put("sticky", sticky);
                    arrayList.put("maxID", maxID);
                    activity.categoryList.add(arrayList);
                    counter = counter + 1;
                }
                TextView noresult = (TextView) activity.findViewById(R.id.noresult);

                // Visibility depends on the rows added by this response, not on the total held in
                // categoryList.
                if (counter > 0) {
                    if (noresult != null) {
                        noresult.setVisibility(View.GONE);
                    }
                    activity.list.setVisibility(View.VISIBLE);
                    activity.superload.setVisibility(View.GONE);
                    activity.lazyAdapter.notifyDataSetChanged();
                } else {
                    if (noresult != null) {
                        noresult.setVisibility(View.VISIBLE);
                    }
                    activity.list.setVisibility(View.GONE);
                    activity.superload.setVisibility(View.GONE);
                }
                // Called only on the fully parsed path, so animation is re-enabled after each
                // successful load.
                activity.resetAnimate();
            } catch (JSONException e) {
                e.printStackTrace();
                // The items read before the faulty one are shown, and the spinner stops.
                TextView noresult = (TextView) activity.findViewById(R.id.noresult);
                // The no-result text appears only when no rows at all were read.
                if (noresult != null && activity.categoryList.isEmpty()) {
                    noresult.setVisibility(View.VISIBLE);
                }
                activity.list.setVisibility(View.VISIBLE);
                activity.superload.setVisibility(View.GONE);
                activity.lazyAdapter.notifyDataSetChanged();
            }
        } else {
            // A null response stops the spinner, hides the list and shows the no-result text.
            TextView noresult = (TextView) activity.findViewById(R.id.noresult);
            if (noresult != null) {
                noresult.setVisibility(View.VISIBLE);
            }
            activity.list.setVisibility(View.GONE);
            activity.superload.setVisibility(View.GONE);
        }
    }

}

}
