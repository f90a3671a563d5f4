/*
 * Drives StartActivity's config step without a network. config builds the JSON a site returns.
 * given saves the site address, starts StartActivity as after a site was chosen, and hands the
 * JSON straight to StartActivity.LoadData.onPostExecute. load also checks that the activity
 * finished and returns the screen it opened. The tests then read back what Custom stored and
 * inspect that intent, and ListActivityTest reuses config, load and SITE to start from a loaded
 * app.
 */
package ninja.wpapp.wordpress;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartActivity's LoadData given the site's config JSON, as after a site was chosen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {
    /**
     * Saved as mainUrl; every expected list address is this prefix plus an api path, e.g. SITE +
     * "api/recent/".
     */
    static final String SITE = "http://127.0.0.1:9/blog/";

    @Before
    public void setUp() {
        // Runs before each test; given clears AppTestSupport.held and then expects it to hold
        // exactly one entry after startup.
        AppTestSupport.holdTasks();
    }

    /**
     * homePage picks where the loaded app goes: "false" gives the recent list, "34" a page and
     * "cat_12" a category, as the tests below check; theme is stored as the theme pref.
     */
    static JSONObject config(String homePage, String theme) throws Exception {
        JSONObject c = new JSONObject();
        // These keys get empty strings; the second test shows force_locale may also be left out.
        for (String key : ("rating_title rating_texte rating_seuil home_icon third_party_push third_party_analytics"
                + " third_party_admob_top third_party_admob_bottom third_party_admob_splash third_party_admob_float"
                + " third_party_adbuddiz page_welcome force_locale").split(" ")) {
            c.put(key, "");
        }
        for (String key : ("webview show_similar show_bio show_share show_search show_abonnement show_favori"
                + " show_comments show_browser show_avatar show_date").split(" ")) {
            c.put(key, "1");
        }
        c.put("list_default_size", "big").put("maxID", "77").put("home_page", homePage).put("home_title", "Welcome")
                .put("spambee", "bee_").put("page_about", "<p>About</p>").put("theme", theme);
        // Four menu entries, one of each type, and only Contact has feat '1'. The empty icon, the
        // non-numeric link id and the empty subscribe id are the values that later read back as 0.
        return new JSONObject().put("config", new JSONArray().put(c))
                .put("subscribe", new JSONArray("[{id:'12',name:'News'},{id:'',name:'All'}]"))
                .put("menu", new JSONArray("[{icon:'fav_on',feat:'0',id:'12',name:'News',type:'cat'},"
                        + "{icon:'starr',feat:'0',id:'34',name:'Shop',type:'page'},"
                        + "{icon:'',feat:'0',id:'https://example.org/x',name:'Out',type:'link'},"
                        + "{icon:'ic_send',feat:'1',id:'56',name:'Contact',type:'form'}]"));
    }

    /** StartActivity as the app restarts it once the site is saved, given the config. */
    static StartActivity given(JSONObject config) {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.held.clear();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("load", true);
        // mainUrl is saved through an activity that is only built, not set up, so the preference
        // exists before the StartActivity below is created with the same load=true intent.
        new Custom(Robolectric.buildActivity(StartActivity.class, intent).get()).SavePref("mainUrl", SITE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Startup must leave exactly one held entry; the config is then delivered by calling
        // onPostExecute directly on a new LoadData.
        assertEquals(1, AppTestSupport.held.size());
        new StartActivity.LoadData(start).onPostExecute(config);
        return start;
    }

    /** As given, checked to finish; returns what it opens. */
    static Intent load(JSONObject config) {
        StartActivity start = given(config);
        assertTrue(start.isFinishing());
        Intent home = shadowOf(start).getNextStartedActivity();
        // Empties the started-activity queue so later next or getNextStartedActivity calls see
        // only screens opened after loading.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    @Test
    public void configIsSavedAndTheRecentPostsOpen() throws Exception {
        Intent home = load(config("false", "vert"));
        // A Custom over a bare Activity is enough to read back what LoadData stored.
        Custom custom = new Custom(Robolectric.setupActivity(android.app.Activity.class));
        // pageAsHome is empty because home_page was "false"; the feat_form values come from the
        // one menu entry with feat '1'.
        assertEquals("vert||bee_|56|Contact|ic_send|form", String.join("|", custom.GetPref("theme"),
                custom.GetPref("pageAsHome"), custom.GetPref("bee"), custom.GetPref("feat_form"),
                custom.GetPref("feat_form_title"), custom.GetPref("feat_form_icon"), custom.GetPref("feat_form_type")));
        // With list_default_size "big", the stored view type is 0.
        assertEquals(0, (int) custom.Read("TYPE_DE_VUE"));
        assertEquals(77, (int) custom.Read("maxID"));
        assertArrayEquals(new String[]{"News", "Shop", "Out", "Contact"}, custom.ReadStringArray("MENU_TITLE"));
        assertArrayEquals(new String[]{"cat", "page", "link", "form"}, custom.ReadStringArray("MENU_TYPE"));
        assertArrayEquals(new int[]{12, 34, 0, 56}, custom.ReadIntArray("MENU_ID"));
        assertEquals("https://example.org/x", custom.ReadStringArray("MENU_LINK")[2]);
        // Icon names map to drawable ids, and the empty icon maps to 0.
        assertArrayEquals(new int[]{R.drawable.fav_on, R.drawable.starr, 0, R.drawable.ic_send}, custom.ReadIntArray("MENU_ICON"));
        assertArrayEquals(new String[]{"News", "All"}, custom.ReadStringArray("SUBSCRIBE_NAME"));
        assertArrayEquals(new int[]{12, 0}, custom.ReadIntArray("SUBSCRIBE_ID"));
        // Home "false" opens ListActivity on SITE + "api/recent/", titled with the arecent string.
        assertEquals(ListActivity.class.getName() + " " + SITE + "api/recent/", home.getComponent().getClassName() + " " + home.getStringExtra("url"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.arecent), home.getStringExtra("thisisthetitle"));
    }

    @Test
    public void withoutSubscribeOrForceLocaleTheConfigLoadsAndWithoutMenuItFailsInView() throws Exception {
        JSONObject config = config("false", "vert");
        // Both removals are tolerated: the list still opens, the four menu titles are stored and
        // SUBSCRIBE_NAME is an empty array.
        config.remove("subscribe");
        config.getJSONArray("config").getJSONObject(0).remove("force_locale");
        assertEquals(ListActivity.class.getName(), load(config).getComponent().getClassName());
        Custom custom = new Custom(Robolectric.setupActivity(android.app.Activity.class));
        assertEquals(4, custom.ReadStringArray("MENU_TITLE").length);
        assertEquals(0, custom.ReadStringArray("SUBSCRIBE_NAME").length);

        // The same config, still without subscribe, now also lacks menu. StartActivity stays open,
        // shows noWP, hides the superload spinner and toasts load_not_possible.
        config.remove("menu");
        StartActivity start = given(config);
        assertFalse(start.isFinishing());
        assertEquals(View.VISIBLE, start.findViewById(R.id.noWP).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.superload).getVisibility());
        assertEquals(start.getString(R.string.load_not_possible), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homePageNamesAPageOrACategory() throws Exception {
        // A numeric home_page opens that page in ReadActivity with isPage "1" and home_title
        // "Welcome" as the preloaded title; the empty theme does not stop the load.
        Intent page = load(config("34", ""));
        assertEquals(ReadActivity.class.getName() + " 34 1 Welcome", page.getComponent().getClassName() + " "
                + page.getStringExtra("ID") + " " + page.getStringExtra("isPage") + " " + page.getStringExtra("preloadTitre"));
        // A "cat_" prefix opens the category list: "cat_12" gives SITE + "api/bycat/12/", titled
        // with home_title.
        Intent category = load(config("cat_12", "rouge"));
        assertEquals(ListActivity.class.getName() + " " + SITE + "api/bycat/12/ Welcome", category.getComponent().getClassName()
                + " " + category.getStringExtra("url") + " " + category.getStringExtra("thisisthetitle"));
    }
}
