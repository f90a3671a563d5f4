/*
 * Opens SEOActivity with a VIEW intent for a link and checks where it sends the user. The site
 * root goes to StartActivity's home, image links go to FormActivity and other links to
 * ReadActivity in SEO mode. With no network, nothing opens and a toast says so. The open helper
 * requires SEOActivity to finish and returns the next started screen.
 */
package ninja.wpapp.wordpress;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Site links opened in the app (SEOActivity). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.holdTasks();
    }

    private Intent open(String link) {
        SEOActivity seo = Robolectric.buildActivity(SEOActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // SEOActivity must finish in every case, even when it starts nothing.
        assertTrue(seo.isFinishing());
        // Null when no screen was started, as in the offline test.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theSiteRootOpensTheHome() {
        // The root must be recognised against mainUrl with or without its trailing slash; PAGE_ID
        // defaults to -1 here, so a missing extra would fail.
        new Custom(Robolectric.setupActivity(android.app.Activity.class)).SavePref("mainUrl", "http://127.0.0.1:9/blog/");
        for (String root : new String[]{"http://127.0.0.1:9/blog/", "http://127.0.0.1:9/blog"}) {
            Intent home = open(root);
            assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(0, home.getIntExtra("PAGE_ID", -1));
        }
    }

    @Test
    public void anImageOpensTheFormAndAnotherLinkTheReaderInSeoMode() {
        // Links ending in .png or .jpeg, over http or https, open FormActivity with the link as
        // permalink.
        for (String image : new String[]{"http://127.0.0.1:9/a.png", "https://127.0.0.1:9/b.jpeg"}) {
            Intent form = open(image);
            assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
            assertEquals(image, form.getStringExtra("permalink"));
        }

        String link = "https://127.0.0.1:9/2024/my-post/";
        Intent read = open(link);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The ID holds the whole link in escaped form instead of a numeric post id, and
        // completePerma keeps the link as given.
        assertEquals("https__dot____sla_sh____sla_sh__127.0.0.1__dot__9__sla_sh__2024__sla_sh__my-post__sla_sh__", read.getStringExtra("ID"));
        assertEquals("1", read.getStringExtra("isSEO"));
        assertEquals(link, read.getStringExtra("completePerma"));
        // Each link opens only one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineItOnlySaysNoInternet() {
        // A null active network counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(open("http://127.0.0.1:9/2024/my-post/"));
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
