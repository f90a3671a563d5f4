/*
 * Robolectric test of SearchableActivity. An ACTION_SEARCH intent makes the activity queue a load
 * on the site's search URL, which the test reads with heldUrl(0) and answers itself by calling
 * that task's onPostExecute with rows from ListActivityTest.rows. Each later search goes through
 * controller.newIntent on the same activity, and its answer replaces the list.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ninja.wpapp.shoppinglemanfr.R;

import static ninja.wpapp.wordpress.ConfigLoadTest.SITE;
import static ninja.wpapp.wordpress.AppTestSupport.heldTask;
import static ninja.wpapp.wordpress.AppTestSupport.heldUrl;
import static org.junit.Assert.assertEquals;

/** SearchableActivity started by an ACTION_SEARCH, its load given the site's results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Clears held first, so that index 0 is the load this search starts.
     */
    private static Intent search(String query) {
        AppTestSupport.held.clear();
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private static void answer(int count) throws Exception {
        JSONObject json = ListActivityTest.rows(40, count, "0");
        for (int i = 0; i < count; i++) {
            json.getJSONArray("data").getJSONObject(i).put("image", "http://127.0.0.1:9/" + i + ".jpg");
        }
        ((SearchableActivity.LoadData) heldTask(0)).onPostExecute(json);
    }

    @Test
    public void aSearchListsItsResultsATapOpensThePostAndANewSearchReplacesThem() throws Exception {
        AppTestSupport.holdTasks();
        new Custom(Robolectric.setupActivity(Activity.class)).SavePref("mainUrl", SITE);
        ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, search("red shoes")).setup();
        SearchableActivity activity = controller.get();
        // The query is form-encoded into the path: "red shoes" becomes red+shoes.
        assertEquals(SITE + "api/search/red+shoes/", heldUrl(0));
        answer(2);
        ListView list = activity.findViewById(R.id.main_content);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.superload).getVisibility());

        // Tapping position 1 opens the second result. It carries ID and title 41, so these rows
        // are numbered from 40.
        list.performItemClick(null, 1, 1);
        Intent read = ListActivityTest.next(ReadActivity.class);
        assertEquals("41 Post 41 http://127.0.0.1:9/1.jpg", read.getStringExtra("ID") + " "
                + read.getStringExtra("preloadTitre") + " " + read.getStringExtra("preloadImage"));

        // The new search arrives on the same activity, and its one-row answer must replace the two
        // rows.
        controller.newIntent(search("blue hats"));
        assertEquals(SITE + "api/search/blue+hats/", heldUrl(0));
        answer(1);
        assertEquals(1, list.getAdapter().getCount());

        controller.newIntent(search("nothing"));
        // An empty answer shows noresult and hides the list.
        answer(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noresult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // An item without its maxID ends the page: the items before it show and the spinner stops.
        controller.newIntent(search("odd"));
        // Two rows are built and the second one loses its maxID, so the list keeps one row.
        JSONObject odd = ListActivityTest.rows(1, 2, "0");
        odd.getJSONArray("data").getJSONObject(1).remove("maxID");
        ((SearchableActivity.LoadData) heldTask(0)).onPostExecute(odd);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.superload).getVisibility());

        // Turned, the screen is built again from its current intent, and shows the latest search.
        AppTestSupport.held.clear();
        // held is cleared first so heldUrl(0) is the new activity's own load. Its "odd" title
        // shows that getIntent returns the intent last passed to newIntent.
        SearchableActivity turned = Robolectric.buildActivity(SearchableActivity.class, activity.getIntent()).setup().get();
        assertEquals("odd", turned.getSupportActionBar().getTitle().toString());
        assertEquals(SITE + "api/search/odd/", heldUrl(0));
    }
}
