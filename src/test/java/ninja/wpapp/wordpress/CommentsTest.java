/*
 * Drives the comments screens in Robolectric. holdTasks runs first, so every AsyncTask a screen
 * starts waits in AppTestSupport.held. Reading tests deliver JSON by calling onPostExecute
 * directly and only check the URL a held task was given. Posting tests run the held tasks against
 * a local Site, then check the request body, toasts and the form's state.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a post's comments, paging them, and posting one. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.holdTasks();
    }

    /**
     * org.json accepts the single quotes. commentOpen is "1" or "0" and decides whether the screen
     * offers the write button.
     */
    static String post(String commentOpen, String avatar) {
        return "{'id':'42','isPage':'0','bio':'','commentopen':'" + commentOpen + "','commentaire_count':'3','texte':'<p>Body</p>',"
                + "'permalink':'http://127.0.0.1:9/p/','titre':'Red','info':'today','info_name':'Ann','info_avatar':'" + avatar
                + "','image':'','cat':'Shoes','similaire':'','catID':'3'}";
    }

    /**
     * Example: rows(10, 3) builds rows "10", "11" and "12", each from ImageLoadingTest.row, joined
     * by commas inside {"data":[...]}.
     */
    private static String rows(int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            rows.append(i > from ? "," : "").append(ImageLoadingTest.row(String.valueOf(i), "", "nope"));
        }
        return "{\"data\":[" + rows + "]}";
    }

    /** The comments screen as the post's comment button opens it. */
    private CommentReadActivity openComments(String commentOpen) throws Exception {
        // The post is delivered straight to LoadData.onPostExecute, so no network is used.
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, new Intent(app, ReadActivity.class).putExtra("ID", "42")).setup().get();
        new ReadActivity.LoadData(read).onPostExecute(new JSONObject("{\"data\":[" + post(commentOpen, "") + "]}"));
        // The comment button starts CommentReadActivity. The post screen's own held task is
        // cleared, so only the comments screen's tasks remain.
        read.sendFeedback(read.ButtonSendFeedback);
        AppTestSupport.held.clear();
        return Robolectric.buildActivity(CommentReadActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePostsCommentsAreListedPagedAndOpenTheForm() throws Exception {
        // The tasks that would use this address are never run here; only their URLs are compared.
        new Custom(Robolectric.setupActivity(Activity.class)).SavePref("mainUrl", "http://127.0.0.1:9/");
        CommentReadActivity comments = openComments("1");
        assertEquals(1, AppTestSupport.held.size());
        // The first page's address is mainUrl + "api/comment/" + the post ID + "/".
        assertEquals("http://127.0.0.1:9/api/comment/42/", AppTestSupport.heldUrl(0));

        AppTestSupport.held.clear();
        // Ten rows arrive directly, and settle lets the list lay them out.
        new CommentLoadData(comments, true).onPostExecute(new JSONObject(rows(0, 10)));
        AppTestSupport.settle();
        assertEquals(10, comments.list.getCount());
        TextView text = (TextView) comments.list.getChildAt(0).findViewById(R.id.texte);
        assertEquals("Some text quoted", text.getText().toString().replace("\n", "").trim());
        // The first row's text holds exactly one CustomQuoteSpan.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), CustomQuoteSpan.class).length);

        // Selecting the tenth row scrolls to the end, which queues the next page. Its address ends
        // in 10, the number of rows already loaded.
        comments.list.setSelection(9);
        AppTestSupport.settle();
        assertEquals(1, AppTestSupport.held.size());
        assertEquals("http://127.0.0.1:9/api/comment/42/10", AppTestSupport.heldUrl(0));
        ((EndlessScrollLoadData) AppTestSupport.heldTask(0)).onPostExecute(new JSONObject(rows(10, 3)));
        // 10 earlier rows plus the 3 new ones.
        assertEquals(13, comments.list.getCount());

        View write = comments.findViewById(R.id.ButtonSendFeedback);
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();
        Intent form = shadowOf(comments).getNextStartedActivity();
        assertEquals(CommentPostActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("42", form.getStringExtra("ID"));

        // With commentopen "0", the write button is gone.
        assertEquals(View.GONE, openComments("0").findViewById(R.id.ButtonSendFeedback).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** The form as the comments screen opens it. */
    private CommentPostActivity open() {
        return Robolectric.buildActivity(CommentPostActivity.class, new Intent(app, CommentPostActivity.class).putExtra("ID", "42")).setup().get();
    }

    /** A new form filled in and sent with its menu's send item. */
    private CommentPostActivity send(String name, String email, String website, String comment) {
        // Each call builds a fresh form, so the fields show only what is typed here or what an
        // earlier send remembered.
        CommentPostActivity form = open();
        ((EditText) form.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) form.findViewById(R.id.EditTextEmail)).setText(email);
        ((EditText) form.findViewById(R.id.EditTextUrl)).setText(website);
        ((EditText) form.findViewById(R.id.EditTextComment)).setText(comment);
        shadowOf(form).clickMenuItem(R.id.send);
        return form;
    }

    @Test
    public void aCommentIsPostedAndItsAuthorRemembered() throws Exception {
        // try-with-resources stops the local server even if an assertion fails.
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            site.pages.put("/wp-comments-post.php", "ok".getBytes("UTF-8"));
            Custom custom = new Custom(Robolectric.setupActivity(Activity.class));
            custom.SavePref("mainUrl", site.url());
            // With "bee" set to "xyz", the text goes in "xyz-comment" and the plain "comment"
            // field is sent empty.
            custom.SavePref("bee", "xyz");
            CommentPostActivity form = send("Ann", "ann@shoes.example", "https://shoes.example", "Nice shoes");
            AppTestSupport.runTasks();

            assertEquals(1, site.requests.size());
            assertEquals("POST /wp-comments-post.php", site.requests.get(0)[0]);
            // The body is URL-encoded: "@" becomes %40, the website's ":" and "/" become %3A and
            // %2F, and spaces become %20. redirect_to is the post's comments API address.
            assertEquals("redirect_to=" + android.net.Uri.encode(site.url() + "api/comment/42/") + "&author=Ann&email=ann%40shoes.example"
                    + "&comment_post_ID=42&comment_parent=0&WPAPPNINJA=1&url=https%3A%2F%2Fshoes.example&comment=&xyz-comment=Nice%20shoes",
                    site.requests.get(0)[1]);
            // The site answered 200, so the form shows the sent toast and closes.
            assertEquals(app.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
            assertTrue(form.isFinishing());

            // A new form comes back filled in with the last name, email and website.
            CommentPostActivity next = open();
            assertEquals("Ann ann@shoes.example https://shoes.example", text(next, R.id.EditTextName) + " "
                    + text(next, R.id.EditTextEmail) + " " + text(next, R.id.EditTextUrl));
        }
    }

    @Test
    public void badInputIsRefusedABadWebsiteSentBlankAndAFailureKeepsTheForm() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            new Custom(Robolectric.setupActivity(Activity.class)).SavePref("mainUrl", site.url());
            // An empty name and an email without "@" are each refused with the check_input toast
            // before any task is queued.
            send("", "ann@shoes.example", "", "Nice");
            send("Ann", "ann-at-shoes", "", "Nice");
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.check_input), ShadowToast.getTextOfLatestToast());
            assertTrue(AppTestSupport.held.isEmpty());

            // A website that is not an address does not block sending: the form hides its content
            // while sending, and the url field goes out empty.
            CommentPostActivity form = send("Ann", "ann@shoes.example", "not a site", "Nice");
            assertEquals(View.GONE, form.findViewById(R.id.main_content).getVisibility());
            // The site has no pages, so the post gets a 404. The form stays open, its content
            // shows again, the comment text is kept and the failure toast appears.
            AppTestSupport.runTasks();
            assertEquals(1, site.requests.size());
            assertTrue(site.requests.get(0)[1].endsWith("&url=&comment=Nice"));
            assertFalse(form.isFinishing());
            assertEquals(View.VISIBLE, form.findViewById(R.id.main_content).getVisibility());
            assertEquals("Nice", text(form, R.id.EditTextComment));
            assertEquals(app.getString(R.string.oups_send_fail), ShadowToast.getTextOfLatestToast());
        }
    }
}
