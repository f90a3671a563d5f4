/*
 * Robolectric tests for ReadActivity, the screen that shows one post. The read helper builds the
 * activity from an intent, checks that setup queued exactly one task, and discards that task. When
 * given a post, it feeds the post to LoadData.onPostExecute wrapped as {"data":[post]}, so each
 * test drives the screen from in-memory JSON. Preferences written through Custom, in setUp and
 * within tests, switch sections on and off, and the parallel menu arrays define the drawer's four
 * rows. Tests then check views, stored preferences and the intents the screen starts, including
 * FormActivity and ListActivity.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * Every expected URL in this class is built on SITE. Tests that need real downloads point
     * mainUrl at a Site instead.
     */
    private static final String SITE = "http://127.0.0.1:9/";
    private Application app;
    private Custom custom;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.holdTasks();
        custom = new Custom(Robolectric.setupActivity(Activity.class));
        custom.SavePref("mainUrl", SITE);
        custom.SavePref("app_name_", "Shop");
        // Each switch set to "1" turns on a section or button the tests expect to see. Tests set
        // single ones to "0" to check what hides.
        for (String on : new String[]{"bio", "similaire", "commentaire", "show_share", "show_favori", "show_abonnement", "show_date", "show_avatar"}) {
            custom.SavePref(on, "1");
        }
        // The MENU arrays are parallel, so entry i describes drawer row i. News is category 7,
        // About is page 12, Shop is a link to SITE + "shop" and Contact is form 30; the drawer
        // test relies on this order.
        custom.WriteStringArray("MENU_TITLE", new String[]{"News", "About", "Shop", "Contact"});
        custom.WriteStringArray("MENU_TYPE", new String[]{"cat", "page", "link", "form"});
        custom.WriteStringArray("MENU_LINK", new String[]{"", "", SITE + "shop", ""});
        custom.WriteIntArray("MENU_ID", new int[]{7, 12, 0, 30});
        custom.WriteIntArray("MENU_ICON", new int[]{0, 0, 0, 0});
    }

    /**
     * At 40x30 pixels, the decoded inline image gets nonzero bounds.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * bio and similaire are JSON documents stored as strings inside the post, each with a data
     * array. texte mixes a paragraph, both list kinds, a blockquote, a root-relative link and an
     * image on site, covering the rendering cases checked in the text-mode test.
     */
    private static JSONObject post(String site) throws Exception {
        JSONArray similar = new JSONArray()
                .put(new JSONObject().put("postID", "77").put("titre", "Sim one").put("excerpt", "A").put("image", ""))
                .put(new JSONObject().put("postID", "78").put("titre", "Sim two").put("excerpt", "B").put("image", ""));
        String bio = new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("name", "Ann").put("description", "Writes").put("url", "http://127.0.0.1:9/ann"))).toString();
        String texte = "<p>First paragraph.</p><ul><li>one</li><li>two</li></ul><ol><li>three</li><li>four</li></ol><blockquote>Quoted words</blockquote>"
                + "<p>See <a href=\"/about/\">about</a> <img src=\"" + site + "inline.png\"></p>";
        return new JSONObject().put("id", "42").put("isPage", "0").put("titre", "The title").put("cat", "News")
                .put("catID", "7").put("info", "2 days ago").put("info_name", "Ann")
                .put("info_avatar", site + "avatar.png").put("image", site + "head.png").put("texte", texte)
                .put("bio", bio).put("commentopen", "1").put("commentaire_count", "5")
                .put("permalink", site + "2020/the-title/").put("similaire", new JSONObject().put("data", similar).toString());
    }

    /**
     * Asserts that setup queued exactly one held task and clears it so it never runs. With a null
     * post, the screen keeps only what the intent gives it.
     */
    private ReadActivity read(Intent intent, JSONObject post) throws Exception {
        AppTestSupport.held.clear();
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        assertEquals(1, AppTestSupport.held.size());
        AppTestSupport.held.clear();
        if (post != null) {
            // The post goes in as the only element of data, the shape onPostExecute is handed
            // here.
            new ReadActivity.LoadData(activity).onPostExecute(new JSONObject().put("data", new JSONArray().put(post)));
        }
        return activity;
    }

    private Intent readIntent(String id) {
        return new Intent(app, ReadActivity.class).putExtra("ID", id);
    }

    /** The next screen that a started, which must be cls. */
    private static Intent next(Activity a, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started screens in order.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void aPostInTextModeFillsTheScreen() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            // All three images are served, so each download succeeds and can be checked in the
            // request log.
            for (String image : new String[]{"/head.png", "/avatar.png", "/inline.png"}) {
                site.pages.put(image, png());
            }
            custom.SavePref("mainUrl", site.url());
            ReadActivity a = read(readIntent("42"), post(site.url()));
            // runTasks lets the held image loads run before anything is checked.
            AppTestSupport.runTasks();

            assertEquals("The title", text(a, R.id.titre));
            TextView texte = a.findViewById(R.id.texte);
            assertEquals(View.VISIBLE, texte.getVisibility());
            Spanned text = (Spanned) texte.getText();
            // Lists are rendered as plain text: bullets for ul items, then 1. and 2. for ol items,
            // each on its own line.
            assertTrue(text.toString(), text.toString().contains("• one\n• two\n1. three\n2. four"));
            // The blockquote must carry CustomQuoteSpan and none of the platform QuoteSpan.
            assertEquals(0, text.getSpans(0, text.length(), QuoteSpan.class).length);
            CustomQuoteSpan[] quotes = text.getSpans(0, text.length(), CustomQuoteSpan.class);
            assertEquals(1, quotes.length);
            assertEquals("Quoted words", text.subSequence(text.getSpanStart(quotes[0]), text.getSpanEnd(quotes[0])).toString().trim());
            URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
            // The root-relative href /about/ is resolved against mainUrl, giving site.url() +
            // "about/".
            assertEquals(site.url() + "about/", links[0].getURL());
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            // The inline image's URLDrawable must have received its drawable and been given a
            // width.
            assertNotNull(((URLDrawable) images[0].getDrawable()).drawable);
            assertTrue(images[0].getDrawable().getBounds().width() > 0);

            assertEquals(View.VISIBLE, visibility(a, R.id.img_container));
            assertEquals(View.VISIBLE, visibility(a, R.id.hide_me_1));
            assertEquals("Ann", text(a, R.id.authorname));
            assertEquals("2 days ago", text(a, R.id.ilya));
            assertEquals(View.VISIBLE, visibility(a, R.id.trombine));
            assertEquals(View.VISIBLE, visibility(a, R.id.biobox));
            assertEquals("Ann", text(a, R.id.bioname));
            ViewGroup similar = a.findViewById(R.id.similairebibox_list);
            assertEquals(View.VISIBLE, similar.getVisibility());
            assertEquals(3, similar.getChildCount()); // its logo, then the two posts
            assertEquals("5", a.commentaireCount.getText().toString());
            assertEquals(View.VISIBLE, a.commentaireCount.getVisibility());
            assertEquals(View.VISIBLE, a.ButtonSendFeedback.getVisibility());
            // Joins the method and path of every request, so a failure lists them all.
            String asked = site.requests.stream().map(r -> r[0]).collect(Collectors.joining(","));
            for (String image : new String[]{"/head.png", "/avatar.png", "/inline.png"}) {
                assertTrue(asked, asked.contains("GET " + image));
            }
        }
    }

    @Test
    public void dateAvatarSimilarAndPageHideWhatTheyName() throws Exception {
        // Preferences stay set for the rest of this test, so later cases keep similaire at 0 and
        // keep earlier changes unless they reset them.
        custom.SavePref("similaire", "0");
        ReadActivity noSimilar = read(readIntent("42"), post(SITE));
        assertEquals(View.GONE, visibility(noSimilar, R.id.similairebibox_list));
        // Only the list's first child, its logo, remains when similar posts are off.
        assertEquals(1, ((ViewGroup) noSimilar.findViewById(R.id.similairebibox_list)).getChildCount());

        custom.SavePref("show_date", "0");
        // With an empty avatar and image and show_date at 0, only the date hides; the author name
        // and hide_me_1 remain.
        ReadActivity a = read(readIntent("42"), post(SITE).put("info_avatar", "").put("image", ""));
        assertEquals(View.GONE, visibility(a, R.id.ilya));
        assertEquals(View.VISIBLE, visibility(a, R.id.authorname));
        assertEquals(View.VISIBLE, visibility(a, R.id.hide_me_1));

        custom.SavePref("show_date", "1");
        custom.SavePref("show_avatar", "0");
        // show_avatar at 0 hides both the avatar and the author name, while the date, switched
        // back on, shows.
        a = read(readIntent("42"), post(SITE));
        assertEquals(View.GONE, visibility(a, R.id.trombine));
        assertEquals(View.GONE, visibility(a, R.id.authorname));
        assertEquals(View.VISIBLE, visibility(a, R.id.ilya));

        custom.SavePref("show_avatar", "1");
        // A page (isPage "1") hides hide_me_1 and the bio box.
        a = read(readIntent("12"), post(SITE).put("id", "12").put("isPage", "1"));
        assertEquals(View.GONE, visibility(a, R.id.hide_me_1));
        assertEquals(View.GONE, visibility(a, R.id.biobox));
    }

    private static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1], at[1] + view.getHeight()}; // middle x, top, bottom
    }

    /** Taps the menu button: share, favourite and mute stand in a column just above the box, below the header. */
    private static View openBubbles(ReadActivity a) {
        // Two seconds of looper time let pending layout and animation work settle before the tap.
        // The same wait after the tap lets the bubbles reach their final positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View menu = a.findViewById(R.id.imageButton);
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // below starts as the box. Each pass moves it to the bubble just checked, so the column is
        // checked upward from the box.
        int[] below = onScreen(a.box_bouton);
        int[] header = onScreen(a.findViewById(R.id.img_container));
        for (View bubble : new View[]{a.buttonShare, a.buttonAddFavori, a.buttonSilent}) {
            assertEquals(View.VISIBLE, bubble.getVisibility());
            int[] at = onScreen(bubble);
            assertEquals(below[0], at[0]);
            // Each bubble's bottom must be at or above the top of the view below it, and less than
            // one bubble height above it. For example, with a box top at 500 and a 100-pixel
            // bubble, the bottom must fall in 401..500.
            assertTrue(at[2] + " over " + below[1], at[2] <= below[1] && at[2] > below[1] - bubble.getHeight());
            // No bubble may rise above the header's bottom edge.
            assertTrue(at[1] >= header[2]);
            below = at;
        }
        return menu;
    }

    /**
     * A fixed 360x640dp xhdpi screen gives the bubble layout known room, so the position checks
     * are repeatable.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePostsButtons() throws Exception {
        // With comments off the feedback button hides, but the bubble column still opens.
        custom.SavePref("commentaire", "0");
        ReadActivity noComments = read(readIntent("42"), post(SITE));
        assertEquals(View.GONE, noComments.ButtonSendFeedback.getVisibility());
        openBubbles(noComments);
        custom.SavePref("commentaire", "1");
        ReadActivity a = read(readIntent("42"), post(SITE));
        View menu = openBubbles(a);
        // A second tap closes the bubbles: share goes GONE and its translation returns to 0.
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.buttonShare.getVisibility());
        assertEquals(0, a.buttonShare.getTranslationY(), 0);

        // Favourites are stored as !id! runs in FAVORIS. The post's button adds !42!, and the star
        // on child 1 of the similar list (post 77, after the logo) appends !77!. Tapping both
        // again removes them, leaving an empty string.
        a.buttonAddFavori.performClick();
        assertEquals("!42!", custom.GetPref("FAVORIS"));
        View star = ((ViewGroup) a.findViewById(R.id.similairebibox_list)).getChildAt(1).findViewById(R.id.favorited);
        star.performClick();
        assertEquals("!42!!77!", custom.GetPref("FAVORIS"));
        a.buttonAddFavori.performClick();
        star.performClick();
        assertEquals("", custom.GetPref("FAVORIS"));

        // Mute toggles the post's catID 7 in EXCLUDE_CAT: on gives !7!, and off gives the empty
        // string.
        a.buttonSilent.performClick();
        assertEquals("!7!", custom.GetPref("EXCLUDE_CAT"));
        a.buttonSilent.performClick();
        assertEquals("", custom.GetPref("EXCLUDE_CAT"));

        a.buttonShare.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space and the permalink.
        assertEquals("The title " + SITE + "2020/the-title/", share.getStringExtra(Intent.EXTRA_TEXT));

        a.ButtonSendFeedback.performClick();
        Intent comments = next(a, CommentReadActivity.class);
        assertEquals("42", comments.getStringExtra("ID"));
    }

    @Test
    public void theRatePromptsRateOpensTheStoreOrElseTheWebPage() throws Exception {
        String app_uri = app.getString(R.string.app_uri);
        for (String opened : new String[]{app.getString(R.string.market_uri), app.getString(R.string.http_uri)}) {
            // These values make setup show the rate prompt, and accepting it must reset seuilrate
            // to "0".
            custom.SavePref("seuilrate", "3");
            custom.Write("ratestatus", 3);
            ReadActivity a = read(readIntent("42"), null);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("0", custom.GetPref("seuilrate"));
            Intent rate = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals(opened + app_uri, rate.getDataString());
            shadowOf(app).checkActivities(true); // no store app answers from here on
        }
    }

    @Test
    public void aSimilarPostTappedOpensItWithItsTitle() throws Exception {
        // Child 2 is the second similar post, 78, because child 0 is the logo.
        ReadActivity a = read(readIntent("42"), post(SITE));
        ((ViewGroup) a.findViewById(R.id.similairebibox_list)).getChildAt(2).performClick();
        Intent next = next(a, ReadActivity.class);
        assertEquals("78", next.getStringExtra("ID"));
        // No post is loaded here, so the ID and the title come only from what the tap put in the
        // intent.
        ReadActivity b = read(next, null);
        assertEquals("78", b.postID);
        assertEquals("Sim two", text(b, R.id.titre));
    }

    @Test
    public void webviewModeLoadsThePermalinkAndShowsItWhenLoaded() throws Exception {
        // With webview at 1, the post is shown by loading its permalink in a WebView instead of as
        // rendered text.
        custom.Write("webview", 1);
        ReadActivity a = read(readIntent("42"), post(SITE));
        WebView web = a.findViewById(R.id.webview);
        assertEquals(SITE + "2020/the-title/", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // These headers go with the load: X-WPAPPNINJA is "1", and the night header is "0" in this
        // test.
        assertEquals("1", headers.get("X-WPAPPNINJA"));
        assertEquals("0", headers.get("X-WPAPPNINJA-NIGHT"));
        assertEquals(View.GONE, visibility(a, R.id.texte));
        assertTrue(web.getVisibility() != View.VISIBLE);

        // A progress of 100 reveals the WebView and hides the superload spinner.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, visibility(a, R.id.superload));
    }

    @Test
    public void seoAnswersOpenTheCategoryOrTheForm() throws Exception {
        // An SEO intent carries a full permalink instead of a known ID. The answer decides where
        // the screen goes, and the screen then finishes.
        Intent seo = readIntent("x").putExtra("isSEO", "1").putExtra("completePerma", SITE + "unknown/");
        // An id of "cat" leads to ListActivity on api/bycat/ plus id_cat; an id of "0" leads to
        // FormActivity on the permalink itself.
        ReadActivity a = read(seo, new JSONObject().put("id", "cat").put("id_cat", "7"));
        assertTrue(a.isFinishing());
        Intent list = next(a, ListActivity.class);
        assertEquals(SITE + "api/bycat/7/", list.getStringExtra("url"));

        a = read(seo, new JSONObject().put("id", "0"));
        assertTrue(a.isFinishing());
        Intent form = next(a, FormActivity.class);
        assertEquals(SITE + "unknown/", form.getStringExtra("permalink"));
    }

    private FormActivity form(Intent intent) {
        return Robolectric.buildActivity(FormActivity.class, intent).setup().get();
    }

    private String formLoads(Intent intent) {
        // Builds the FormActivity for the intent and returns the URL its WebView last loaded.
        return shadowOf((WebView) form(intent).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void formsAndInAppPagesOpenFormActivityOnTheirAddress() throws Exception {
        ReadActivity a = read(readIntent("42"), null);
        // Before any post is loaded, opening in the browser starts nothing and shows the
        // open_impossible toast.
        shadowOf(a).clickMenuItem(R.id.menu_open_browser);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.open_impossible), ShadowToast.getTextOfLatestToast());
        new ReadActivity.LoadData(a).onPostExecute(new JSONObject().put("data", new JSONArray().put(post(SITE))));
        shadowOf(a).clickMenuItem(R.id.menu_open_browser);
        assertEquals(SITE + "2020/the-title/", formLoads(next(a, FormActivity.class)));

        // The feat_form preferences add menu item 200 to ListActivity. With type form and id 55,
        // it opens FormActivity on SITE + "?page_id=55", titled with feat_form_title.
        custom.SavePref("feat_form", "55");
        custom.SavePref("feat_form_type", "form");
        custom.SavePref("feat_form_title", "Write us");
        custom.SavePref("feat_form_icon", "starr");
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(200);
        FormActivity form = form(next(list, FormActivity.class));
        assertEquals(SITE + "?page_id=55", shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Write us", form.getSupportActionBar().getTitle().toString());
        // The home button finishes the form screen.
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
    }

    @Test
    public void theDrawerOpensCategoriesPagesLinksAndForms() throws Exception {
        ReadActivity a = read(readIntent("42"), null);
        ExpandableListView drawer = a.findViewById(R.id.RecyclerView);
        // Menu rows start one row past the header views, so first is the News row.
        int first = drawer.getHeaderViewsCount() + 1;
        final int[] closed = {0};
        // Replaces the drawer so that each closeDrawers call is counted; the four taps must add up
        // to four closes.
        a.Drawer = new DrawerLayout(a) {
            @Override
            public void closeDrawers() {
                closed[0]++;
            }
        };

        drawer.performItemClick(null, first, 0);
        Intent cat = next(a, StartActivity.class);
        // The category row opens StartActivity on its MENU_ID and leaves currentitem at 0.
        assertEquals(7, cat.getIntExtra("PAGE_ID", 0));
        assertEquals(0, (int) custom.Read("currentitem"));

        drawer.performItemClick(null, first + 1, 0);
        Intent page = next(a, ReadActivity.class);
        assertEquals("12", page.getStringExtra("ID"));
        // The page row opens ReadActivity with isPage "1" and its menu title as preloadTitre.
        assertEquals("1", page.getStringExtra("isPage"));
        assertEquals("About", page.getStringExtra("preloadTitre"));

        drawer.performItemClick(null, first + 2, 0);
        // The link row opens its MENU_LINK in an ACTION_VIEW intent.
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SITE + "shop", link.getDataString());

        drawer.performItemClick(null, first + 3, 0);
        Intent form = next(a, FormActivity.class);
        assertEquals("Contact", form.getStringExtra("preloadTitre"));
        // The form row opens FormActivity on ?page_id= followed by its MENU_ID.
        assertEquals(SITE + "?page_id=30", formLoads(form));
        assertEquals(4, closed[0]);
    }
}
