/*
 * Exercises ListActivity as the app reaches it. setUp loads the site config through
 * ConfigLoadTest. open starts StartActivity with a PAGE_ID and sets up the ListActivity it
 * launches, and the tests feed JSON rows straight into the held LoadData and EndlessScrollLoadData
 * callbacks. They check the address and title each PAGE_ID gives, paging on scroll, pull to
 * refresh, empty and truncated results, favourite stars, row taps, the drawer and the toolbar
 * items. next pops the next started screen from the application's queue and checks its class.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import ninja.wpapp.shoppinglemanfr.R;

import static ninja.wpapp.wordpress.ConfigLoadTest.SITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ListActivity as StartActivity opens it, after the site's config was loaded. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.holdTasks();
        // Saves the config prefs, including the menu, feat_form and mainUrl SITE, and empties the
        // started-screen queue, so every open begins from a loaded app.
        ConfigLoadTest.load(ConfigLoadTest.config("false", "vert"));
    }

    /**
     * Builds count rows with ids from to from+count-1, maxID equal to id, and only the first row's
     * sticky set to firstSticky; rows(1, 10, "0") gives ids 1 to 10.
     */
    static JSONObject rows(int from, int count, String firstSticky) throws Exception {
        StringBuilder json = new StringBuilder("{data:[");
        for (int i = from; i < from + count; i++) {
            json.append(i == from ? "{id:'" : ",{id:'").append(i + "',titre:'Post " + i + "',texte:'Text',image:'',cat:'News',sticky:'"
                    + (i == from ? firstSticky : "0") + "',maxID:'" + i + "'}");
        }
        return new JSONObject(json.append("]}").toString());
    }

    /** StartActivity given a PAGE_ID, as the drawer's rows start it, then the list that it opens. */
    private static ListActivity open(int pageId) {
        // Cleared so that heldUrl(0) and heldTask(0) are the list's first load, as the tests
        // expect.
        AppTestSupport.held.clear();
        Robolectric.buildActivity(StartActivity.class, new Intent().putExtra("PAGE_ID", pageId)).setup();
        // The list is built from the intent StartActivity started, so its extras are the ones
        // StartActivity chose for the PAGE_ID.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, next(ListActivity.class)).setup().get();
        // Idles the main looper so any work the list posted during setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The next screen started, checked to be of the given class. */
    static Intent next(Class<?> screen) {
        // Pops from the application's queue, so each started screen is checked once and the next
        // call sees the one after.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String subtitle(ListActivity list) {
        return ((Toolbar) list.findViewById(R.id.toolbar)).getSubtitle().toString();
    }

    @Test
    public void eachListHasItsUrlAndTitleAndHomeMayBeAPage() throws Exception {
        ListActivity first = open(0);
        Custom custom = new Custom(first);
        // These prefs appear verbatim in the URLs below: FAVORIS in api/fav/ and EXCLUDE_CAT after
        // "!00000!" in api/custom/.
        custom.SavePref("FAVORIS", "!5!!9!");
        custom.SavePref("EXCLUDE_CAT", "3,4");
        String[][] cases = {{"0", "api/recent/", first.getString(R.string.arecent)}, {"12", "api/bycat/12/", "News"},
                {"-2", "api/custom/!00000!3,4/", first.getString(R.string.recents)},
                {"-1", "api/fav/!5!!9!/", first.getString(R.string.favorites)}};
        // PAGE_ID 0 gives recent posts, 12 the News category from the menu, -2 the custom list and
        // -1 favourites.
        for (String[] c : cases) {
            ListActivity list = open(Integer.parseInt(c[0]));
            assertEquals(SITE + c[1], AppTestSupport.heldUrl(0));
            assertEquals(c[2], subtitle(list));
        }
        // With pageAsHome set, PAGE_ID 0 opens page 34 in ReadActivity instead of a list.
        custom.SavePref("pageAsHome", "34");
        Robolectric.buildActivity(StartActivity.class, new Intent().putExtra("PAGE_ID", 0)).setup();
        assertEquals("34", next(ReadActivity.class).getStringExtra("ID"));
    }

    @Test
    public void rowsFillTheListPagesFollowAndRefreshReloads() throws Exception {
        ListActivity activity = open(0);
        ListView list = activity.findViewById(R.id.main_content);
        ((ListActivity.LoadData) AppTestSupport.heldTask(0)).onPostExecute(rows(1, 10, "0"));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.superload).getVisibility());
        AppTestSupport.held.clear();
        // Scrolling with first item 5, 5 visible and 10 in total reaches the end and requests the
        // next page while the footer spinner shows. The suffix 10 is both the row count and the
        // last maxID for these rows.
        shadowOf(list).getOnScrollListener().onScroll(list, 5, 5, 10);
        assertEquals(SITE + "api/recent/10", AppTestSupport.heldUrl(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        ((EndlessScrollLoadData) AppTestSupport.heldTask(0)).onPostExecute(rows(11, 10, "0"));
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        AppTestSupport.held.clear();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) AppTestSupport.field(SwipeRefreshLayout.class, "mListener").get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        assertEquals(SITE + "api/recent/", AppTestSupport.heldUrl(0));
        ((ListActivity.LoadData) AppTestSupport.heldTask(0)).onPostExecute(rows(1, 3, "0"));
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());

        // An empty data array swaps the list for the noresult view.
        activity.new LoadData(false).onPostExecute(new JSONObject("{data:[]}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noresult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // An item without its maxID ends the page: the items before it show and the spinners stop.
        JSONObject odd = rows(1, 10, "0");
        // The list, hidden by the empty result above, shows again.
        odd.getJSONArray("data").getJSONObject(9).remove("maxID");
        swipe.setRefreshing(true);
        activity.new LoadData(true).onPostExecute(odd);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(swipe.isRefreshing());
        // Set visible by hand so its hiding after the truncated page can be seen; appending the
        // same 9 rows makes 18.
        activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        new EndlessScrollLoadData((EndlessScrollListener) shadowOf(list).getOnScrollListener()).onPostExecute(odd);
        assertEquals(18, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aStarTogglesFavorisAndTappedRowsOpenThePostOrTheStickyPage() throws Exception {
        ListActivity activity = open(0);
        ListView list = activity.findViewById(R.id.main_content);
        // Rows 7 and 8, with 7 sticky; idling lays the rows out so getChildAt finds them.
        activity.new LoadData(false).onPostExecute(rows(7, 2, "1"));
        shadowOf(Looper.getMainLooper()).idle();
        View post = list.getChildAt(1);
        // A star tap adds the post id to FAVORIS as "!8!", and a second tap leaves an empty
        // string.
        post.findViewById(R.id.favorited).performClick();
        assertEquals("!8!", new Custom(activity).GetPref("FAVORIS"));
        post.findViewById(R.id.favorited).performClick();
        assertEquals("", new Custom(activity).GetPref("FAVORIS"));

        // A normal row opens its post, while the sticky row restarts StartActivity with its id as
        // PAGE_ID.
        list.performItemClick(post, 1, 1);
        assertEquals("8", next(ReadActivity.class).getStringExtra("ID"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(7, next(StartActivity.class).getIntExtra("PAGE_ID", 0));
    }

    @Test
    public void theDrawerOpensCategoriesInPlacePagesLinksFormsAndItsFixedRows() throws Exception {
        ListActivity activity = open(0);
        ExpandableListView drawer = activity.findViewById(R.id.RecyclerView);
        // Group 0's header shows the saved app_name_ pref.
        View group = drawer.getExpandableListAdapter().getGroupView(0, true, null, drawer);
        assertEquals(new Custom(activity).GetPref("app_name_"), ((TextView) group.findViewById(R.id.lblListHeader)).getText().toString());
        activity.new LoadData(false).onPostExecute(rows(1, 2, "0"));
        AppTestSupport.held.clear();
        // Flat positions 2 to 5 are the config menu's News, Shop, Out and Contact in order. A
        // category reloads this list in place: new URL, News subtitle, cleared rows and no screen
        // started.
        drawer.performItemClick(null, 2, 0);
        assertEquals(SITE + "api/bycat/12/", AppTestSupport.heldUrl(0));
        assertEquals("News", subtitle(activity));
        assertEquals(0, ((ListView) activity.findViewById(R.id.main_content)).getAdapter().getCount());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A page opens ReadActivity with isPage "1" and its name preloaded.
        drawer.performItemClick(null, 3, 0);
        Intent page = next(ReadActivity.class);
        assertEquals("34 1 Shop", page.getStringExtra("ID") + " " + page.getStringExtra("isPage") + " " + page.getStringExtra("preloadTitre"));
        // A link starts an intent whose data is the entry's URL.
        drawer.performItemClick(null, 4, 0);
        assertEquals("https://example.org/x", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.performItemClick(null, 5, 0);
        assertEquals("56", next(FormActivity.class).getStringExtra("ID"));
        // The fixed rows restart StartActivity with PAGE_ID 0, -1 and -2, the same ids as the list
        // cases above; 99 is the default, so a missing extra fails.
        for (int[] row : new int[][]{{R.id.homepageitem, 0}, {R.id.favoriitem, -1}, {R.id.aboitem, -2}}) {
            activity.findViewById(row[0]).performClick();
            assertEquals(row[1], next(StartActivity.class).getIntExtra("PAGE_ID", 99));
        }
        activity.findViewById(R.id.settingitem).performClick();
        next(HideActivity.class);
    }

    @Test
    public void theFeaturedSearchAndAboutItems() {
        ListActivity activity = open(0);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Item 2 has id 200 and stands for the featured form saved from config; performing it
        // opens FormActivity with Contact's id 56 and title.
        assertEquals(200, menu.getItem(2).getItemId());
        // The toolbar's search view must carry the hint string.
        assertEquals(activity.getString(R.string.hint), ((SearchView) menu.findItem(R.id.search).getActionView()).getQueryHint().toString());
        menu.performIdentifierAction(200, 0);
        Intent form = next(FormActivity.class);
        assertEquals("56 Contact", form.getStringExtra("ID") + " " + form.getStringExtra("preloadTitre"));
        menu.performIdentifierAction(R.id.about, 0);
        next(AboutActivity.class);
    }
}
