/*
 * Checks two screens in Robolectric, the about screen and SecretActivity, which reuses its layout.
 * setUp stores HTML for the "mentions" and "bienvenue" preferences. Each test then reads back the
 * HTML the screen passed to its WebView. Theme and NIGHTMODE are stored before a screen is built,
 * because the screen reads them while it is created.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen and the welcome / push screen that shares its layout. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private Application app;
    private Custom custom;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Preferences saved through this Custom are in place before any screen under test starts.
        custom = new Custom(Robolectric.setupActivity(Activity.class));
        custom.SavePref("mentions", "<p>By <a href='http://127.0.0.1:9/'>us</a></p>");
        custom.SavePref("bienvenue", "<h1>Hello</h1>");
    }

    private static String page(Activity activity) {
        // Returns the data of the last loadDataWithBaseURL call, meaning the HTML the activity
        // composed rather than a rendered page.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutShowsVersionMentionsInTheLinkColourAndRates() {
        custom.SavePref("theme", "vert");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0 (1)", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // With theme "vert", the mentions HTML is followed inside body by a style that sets links
        // to #A62A54.
        assertTrue(page(about).contains("<body><p>By <a href='http://127.0.0.1:9/'>us</a></p><style type='text/css'>a{color:#A62A54}</style>"));

        // The first click starts the market address. After checkActivities(true), an intent that
        // no installed activity resolves throws ActivityNotFoundException, so the second click
        // must fall back to ACTION_VIEW on the http_uri address. The final null shows that nothing
        // else was started.
        about.findViewById(R.id.rateme).performClick();
        String app_uri = app.getString(R.string.app_uri);
        assertEquals(app.getString(R.string.market_uri) + app_uri, shadowOf(about).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.rateme).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.http_uri) + app_uri, web.getDataString());
        assertNull(shadowOf(about).getNextStartedActivity());

        // An empty theme selects the default theme. With NIGHTMODE 1, the style adds link colour
        // #0099ff, a black background and white text.
        custom.SavePref("theme", "");
        custom.Write("NIGHTMODE", 1);
        String night = page(Robolectric.buildActivity(AboutActivity.class).setup().get());
        assertTrue(night.contains("a{color:#0099ff}body{background:#000;color:white!important}"));
    }

    @Test
    public void welcomeShowsItsHtmlAndUpJustCloses() {
        SecretActivity welcome = Robolectric.buildActivity(SecretActivity.class).setup().get();
        assertEquals(app.getString(R.string.bienvenue), welcome.getSupportActionBar().getTitle());
        // With no extras, the page holds the bienvenue HTML, and the body closes with no style
        // added, since night mode is off here.
        assertTrue(page(welcome).contains("<body><h1>Hello</h1></body>"));
        assertEquals(View.GONE, welcome.findViewById(R.id.version).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.rateme).getVisibility());

        shadowOf(welcome).clickMenuItem(android.R.id.home);
        assertTrue(welcome.isFinishing());
        // Up from the welcome screen only finishes it and starts nothing.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void aPushShowsItsTitleAndTextAndUpOpensTheApp() {
        custom.Write("NIGHTMODE", 1);
        Intent push = new Intent().putExtra("title", "Sale").putExtra("texte", "<b>Half price</b>");
        // The "title" and "texte" extras replace the welcome title and HTML.
        SecretActivity screen = Robolectric.buildActivity(SecretActivity.class, push).setup().get();
        assertEquals("Sale", screen.getSupportActionBar().getTitle());
        assertTrue(page(screen).contains("<body><b>Half price</b><style type='text/css'>body{background:#000;color:white!important}"));
        assertFalse(page(screen).contains("Hello"));

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // Unlike the welcome screen, a push screen's Up starts StartActivity as it closes.
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
