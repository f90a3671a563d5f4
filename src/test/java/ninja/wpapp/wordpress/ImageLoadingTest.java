/*
 * Checks how images fetched from a site reach the screen. Each test serves solid-colour PNGs from
 * an AppTestSupport.Site, then either feeds JSON rows straight into a screen's loader callback or
 * handles a push intent, and samples pixels of what is shown. Rows go through ListActivity,
 * CommentReadActivity and ReadActivity, and the push goes through GcmIntentService. The Site's
 * request log shows whether an image was fetched twice, and saved Custom values show kept colours.
 * Native graphics mode makes the pixel reads draw real bitmaps.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Images from the site: post rows, the file cache, round pictures, placeholders, palettes, pushes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test; list later clears AppTestSupport.held before it loads rows, and
        // one test checks that it stays empty.
        AppTestSupport.holdTasks();
    }

    /**
     * A 40x40 PNG of one colour, so the centre pixel (20,20) of any shown copy is expected to be
     * that colour; PNG is lossless, so quality 100 has no effect.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * One list row in single-quoted JSON, which org.json accepts; maxID equals id, and the text
     * holds markup and a blockquote.
     */
    static String row(String id, String image, String sticky) {
        return "{'id':'" + id + "','titre':'Post','texte':'Some <b>text</b> <blockquote>quoted</blockquote>','image':'" + image
                + "','cat':'Shoes','sticky':'" + sticky + "','maxID':'" + id + "'}";
    }

    /**
     * Expects an ImageView holding a BitmapDrawable; placeholders and round pictures are read the
     * same way.
     */
    static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static Bitmap thumb(ListActivity activity, int row) {
        // Reads the image of the row-th child currently in the list.
        return shown(activity.list.getChildAt(row).findViewById(R.id.image));
    }

    private ListActivity list(String... rows) throws Exception {
        // mainUrl is saved before the ListActivity is created; the rows are then given to it
        // directly.
        new Custom(Robolectric.setupActivity(Activity.class)).SavePref("mainUrl", "http://127.0.0.1:9/");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, new Intent(app, ListActivity.class)).setup().get();
        // Clears what the activity's startup held, so held reflects only what these rows start.
        AppTestSupport.held.clear();
        // Calls the row callback directly with {"data":[rows]}; settle follows before any image is
        // read.
        activity.new LoadData(false).onPostExecute(new JSONObject("{\"data\":[" + String.join(",", rows) + "]}"));
        AppTestSupport.settle();
        return activity;
    }

    @Test
    public void postRowsShowTheirThumbnailsDownloadedOnceThenFromTheFileCache() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            site.pages.put("/red.png", png(Color.RED));
            site.pages.put("/blue.png", png(Color.BLUE));
            ListActivity activity = list(row("1", site.url() + "red.png", "0"), row("2", site.url() + "blue.png", "0"));

            // Each row shows its own image: red in row 0, blue in row 1.
            assertEquals(Color.RED, thumb(activity, 0).getPixel(20, 20));
            assertEquals(Color.BLUE, thumb(activity, 1).getPixel(20, 20));

            // A new ImageLoader and a new view ask for red.png again, yet the request log still
            // has one GET for it, so this copy came from the file cache.
            ImageView again = new ImageView(activity);
            new ImageLoader(app).DisplayImage(site.url() + "red.png", again);
            AppTestSupport.settle();
            assertEquals(Color.RED, shown(again).getPixel(20, 20));
            assertEquals(1, site.requests.stream().filter(r -> r[0].equals("GET /red.png")).count());
        }
    }

    @Test
    public void commentPicturesAndTheAuthorAvatarAreRound() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            site.pages.put("/face.png", png(Color.GREEN));
            CommentReadActivity comments = Robolectric.buildActivity(CommentReadActivity.class,
                    new Intent(app, CommentReadActivity.class).putExtra("ID", "42")).setup().get();
            // Comment rows go through CommentLoadData. The picture must come back clipped to a
            // circle, so a corner pixel is fully transparent while the centre keeps the green.
            new CommentLoadData(comments, true).onPostExecute(new JSONObject("{\"data\":[" + row("7", site.url() + "face.png", "nope") + "]}"));
            AppTestSupport.settle();
            Bitmap round = shown(comments.list.getChildAt(0).findViewById(R.id.image));
            assertEquals(0, Color.alpha(round.getPixel(0, 0)));
            assertEquals(Color.GREEN, round.getPixel(20, 20));

            ReadActivity read = Robolectric.buildActivity(ReadActivity.class, new Intent(app, ReadActivity.class).putExtra("ID", "42")).setup().get();
            // The post's author picture is shown in trombine and must be clipped the same way.
            new ReadActivity.LoadData(read).onPostExecute(new JSONObject("{\"data\":[" + CommentsTest.post("1", site.url() + "face.png") + "]}"));
            AppTestSupport.settle();
            Bitmap avatar = shown(read.findViewById(R.id.trombine));
            assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
            assertEquals(Color.GREEN, avatar.getPixel(20, 20));
        }
    }

    @Test
    public void aFailingAddressLeavesTheDayOrNightPlaceholder() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            // gone.png is not served, so the row keeps the placeholder, identified by comparing
            // its top-left pixel with the decoded defaut drawable.
            ListActivity day = list(row("1", site.url() + "gone.png", "0"));
            Bitmap defaut = BitmapFactory.decodeResource(app.getResources(), R.drawable.defaut);
            assertEquals(defaut.getPixel(0, 0), thumb(day, 0).getPixel(0, 0));

            // NIGHTMODE 1 is written before the second list is built, which then shows the night
            // drawable. The inequality check makes sure the two placeholders can be told apart.
            new Custom(day).Write("NIGHTMODE", 1);
            ListActivity night = list(row("1", site.url() + "gone.png", "0"));
            Bitmap dark = BitmapFactory.decodeResource(app.getResources(), R.drawable.night);
            assertTrue(dark.getPixel(0, 0) != defaut.getPixel(0, 0));
            assertEquals(dark.getPixel(0, 0), thumb(night, 0).getPixel(0, 0));
        }
    }

    @Test
    public void aFeaturedRowTakesItsColoursFromItsImageAndKeepsThem() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            site.pages.put("/feat.png", png(Color.rgb(200, 30, 30)));
            String url = site.url() + "feat.png";
            // Only this test uses a row with sticky "1"; runTasks runs the held work, after which
            // the row's colours are saved.
            ListActivity activity = list(row("5", url, "1"));
            AppTestSupport.runTasks();

            String key = url.replace("://", "_").replace(".", "_").replace("/", "_");
            Custom custom = new Custom(activity);
            int back = custom.Read(key + "back");
            int text = custom.Read(key + "text");
            // Both values were stored, neither is 1, and they differ; the background shows on the
            // jaime view and the text colour on the title.
            assertTrue(back != 1 && text != 1 && back != text);
            assertEquals(back, ((ColorDrawable) activity.list.getChildAt(0).findViewById(R.id.jaime).getBackground()).getColor());
            assertEquals(text, ((TextView) activity.list.getChildAt(0).findViewById(R.id.titre)).getCurrentTextColor());

            // Loading the same row again leaves nothing held and still shows the saved background,
            // so the kept colours are reused.
            ListActivity next = list(row("5", url, "1"));
            assertTrue(AppTestSupport.held.isEmpty());
            assertEquals(back, ((ColorDrawable) next.list.getChildAt(0).findViewById(R.id.jaime).getBackground()).getColor());
        }
    }

    @Test
    public void aPushWithAnImageShowsItInItsNotification() throws Exception {
        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            site.pages.put("/push.png", png(Color.RED));
            // The push extras; image points at the Site's red PNG.
            Intent push = new Intent().putExtra("url", "http://127.0.0.1:9/p").putExtra("id", "12").putExtra("title", "New")
                    .putExtra("info", "Shoes").putExtra("msg", "Hello").putExtra("image", site.url() + "push.png").putExtra("color", "#ff0000");
            // onHandleIntent is called directly on a created service, so the notification is
            // posted before the next line.
            Robolectric.buildIntentService(GcmIntentService.class, push).create().get().onHandleIntent(push);

            // The first posted notification must carry a large icon and a big picture that is red
            // at its centre.
            Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertNotNull(shown.getLargeIcon());
            assertEquals(Color.RED, ((Bitmap) shown.extras.getParcelable(Notification.EXTRA_PICTURE)).getPixel(20, 20));
        }
    }
}
