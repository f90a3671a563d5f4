/*
 * Robolectric tests for push setup and delivery. Toggling the settings checkbox, an
 * ACTION_MY_PACKAGE_REPLACED broadcast and a loaded site config each lead to a POST to the site's
 * register or unregister endpoint, which is checked through the requests a local
 * AppTestSupport.Site records. A second group sends a RECEIVE broadcast, runs the service it
 * starts by hand, and inspects the posted notification and the intents behind it. setUp prepares
 * the device and a fresh Custom before every test. Tests that hit the network wrap a Site in
 * try-with-resources and call AppTestSupport.runTasks before reading its requests.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration (settings, service, upgrade, config load), push messages and splash ads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Both fields are rebuilt in setUp before each test, so no state carries over between tests.
     */
    private Application app;
    private Custom custom;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before any activity or service exists, so tests can inspect AppTestSupport.held
        // and run it with runTasks at the point they choose.
        AppTestSupport.holdTasks();
        // A device with Play services, an ANDROID_ID and a notification sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(services);
        // This ANDROID_ID is the value later seen as u=device-1, and after the colon in regId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The Custom is built on a throwaway Activity and is used here to read and write the
        // preferences the app reads.
        custom = new Custom(Robolectric.setupActivity(Activity.class));
    }

    /**
     * Serves empty bodies for both endpoints so the POSTs succeed, and points mainUrl at the site
     * so the app sends them there; callers close the site.
     */
    private AppTestSupport.Site site() throws Exception {
        AppTestSupport.Site site = new AppTestSupport.Site();
        site.pages.put("/api/register/", new byte[0]);
        site.pages.put("/api/unregister/", new byte[0]);
        custom.SavePref("mainUrl", site.url());
        return site;
    }

    /**
     * Each recorded request is read as a pair: [0] is the method and path, [1] is the body.
     */
    private String[] lastRequest(AppTestSupport.Site site) {
        return site.requests.get(site.requests.size() - 1);
    }

    @Test
    public void theSettingsCheckboxRegistersAndUnregisters() throws Exception {
        try (AppTestSupport.Site site = site()) {
            custom.SavePref("projectid", "123");
            // With pushenabled at 0 the checkbox starts unchecked, so the first click turns push
            // on.
            custom.Write("pushenabled", 0);
            HideActivity hide = Robolectric.buildActivity(HideActivity.class).setup().get();
            CheckBox push = hide.findViewById(R.id.push);
            assertFalse(push.isChecked());

            push.performClick();
            // The request list is read only after runTasks has run the held work.
            AppTestSupport.runTasks();
            assertEquals("POST /api/register/", lastRequest(site)[0]);
            // regId is projectid, a colon and ANDROID_ID, form-encoded: "123" + ":" + "device-1"
            // gives 123%3Adevice-1.
            assertEquals("regId=123%3Adevice-1&u=device-1", lastRequest(site)[1]);
            assertEquals(app.getString(R.string.notifications_actives), ShadowToast.getTextOfLatestToast());
            assertEquals(1, (int) custom.Read("pushenabled"));

            push.performClick();
            AppTestSupport.runTasks();
            assertEquals("POST /api/unregister/", lastRequest(site)[0]);
            // Unregistering sends only the device id.
            assertEquals("u=device-1", lastRequest(site)[1]);
            assertEquals(app.getString(R.string.notif_disabled), ShadowToast.getTextOfLatestToast());
            assertEquals(0, (int) custom.Read("pushenabled"));

            // A site that refuses either request is told as a failure.
            site.pages.clear();
            // With no pages served, the first click (push on again) shows notifications_failed and
            // the second (push off) shows notif_disable_failed.
            push.performClick();
            AppTestSupport.runTasks();
            assertEquals(app.getString(R.string.notifications_failed), ShadowToast.getTextOfLatestToast());
            push.performClick();
            AppTestSupport.runTasks();
            assertEquals(app.getString(R.string.notif_disable_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anUpdateStartsActivatePushWhichRegistersWhenPushIsOn() throws Exception {
        try (AppTestSupport.Site site = site()) {
            custom.SavePref("projectid", "123");
            // Idling the main looper delivers this broadcast, and its receiver must start
            // ActivatePush.
            app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(ActivatePush.class.getName(), started.getComponent().getClassName());

            // The service is created on the very intent the receiver started. pushenabled has not
            // been written in this test, and the service still registers.
            Robolectric.buildService(ActivatePush.class, started).create();
            AppTestSupport.runTasks();
            assertEquals("POST /api/register/", lastRequest(site)[0]);

            // With push off, a second create must queue nothing, so held stays empty.
            custom.Write("pushenabled", 0);
            Robolectric.buildService(ActivatePush.class, started).create();
            assertTrue(AppTestSupport.held.isEmpty());
        }
    }

    /**
     * Builds a site config in single-quoted JSON, which org.json accepts. Only third_party_push,
     * third_party_admob_splash and third_party_adbuddiz vary; home_page is 'false' and every other
     * key is an empty string. The config object's brace opens in the builder and closes in the
     * return, giving {'config':[{...}],'subscribe':[],'menu':[]}.
     */
    static String config(String push, String splash, String adbuddiz) {
        String[] keys = {"list_default_size", "webview", "rating_title", "rating_texte", "rating_seuil", "home_title",
                "home_icon", "spambee", "third_party_analytics", "third_party_admob_top", "third_party_admob_bottom",
                "third_party_admob_float", "show_similar", "show_bio", "show_share", "show_search", "show_abonnement",
                "show_favori", "show_comments", "show_browser", "show_avatar", "show_date", "page_welcome", "page_about",
                "maxID", "theme", "force_locale"};
        StringBuilder c = new StringBuilder("{'home_page':'false','third_party_push':'" + push
                + "','third_party_admob_splash':'" + splash + "','third_party_adbuddiz':'" + adbuddiz + "'");
        for (String key : keys) {
            c.append(",'").append(key).append("':''");
        }
        return "{'config':[" + c + "}],'subscribe':[],'menu':[]}";
    }

    /**
     * Builds StartActivity with load=true and drops the tasks its setup queued. It then hands the
     * JSON straight to LoadData.onPostExecute, so the config is applied without any fetch.
     */
    private StartActivity loadConfig(String json) throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class).putExtra("load", true)).setup().get();
        AppTestSupport.held.clear();
        new StartActivity.LoadData(start).onPostExecute(new JSONObject(json));
        return start;
    }

    @Test
    public void theConfigLoadRegistersWhenPushIsOn() throws Exception {
        try (AppTestSupport.Site site = site()) {
            // The push value "123" must be stored as projectid and used as the start of the
            // register body.
            loadConfig(config("123", "", ""));
            assertEquals("123", custom.GetPref("projectid"));
            AppTestSupport.runTasks();
            assertEquals("POST /api/register/", lastRequest(site)[0]);
            assertTrue(lastRequest(site)[1].startsWith("regId=123%3A"));
        }
    }

    @Test
    public void withSplashAdsTheConfigLoadStillEndsOnTheHomeScreen() throws Exception {
        // This mainUrl is only used to check the home URL built from it, which is mainUrl +
        // "api/recent/".
        custom.SavePref("mainUrl", "http://127.0.0.1:9/");
        // One config has only a splash id and the other only an adbuddiz key. Each must still open
        // ListActivity and finish StartActivity.
        for (String json : new String[]{config("", "ca-app-splash", ""), config("", "", "buddiz-key")}) {
            StartActivity start = loadConfig(json);
            shadowOf(Looper.getMainLooper()).idle();
            Intent home = shadowOf(app).getNextStartedActivity();
            // The JSON is passed as the failure message, so a failing case names its own config.
            assertEquals(json, ListActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("http://127.0.0.1:9/api/recent/", home.getStringExtra("url"));
            assertTrue(start.isFinishing());
        }
    }

    /**
     * Sends one push message and returns the first notification posted for it, or null when none
     * is posted. cancelAll clears earlier notifications so that index 0 belongs to this message.
     * The receiver must start GcmIntentService, and the test then builds that service and calls
     * onHandleIntent on the same intent itself.
     */
    private Notification push(String id, String silent, String image) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // Notification ids and request codes come from the clock, which Robolectric holds still.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("url", "http://127.0.0.1:9/p/")
                .putExtra("id", id).putExtra("title", "Sale").putExtra("info", "News").putExtra("msg", "All half price")
                .putExtra("image", image).putExtra("color", "#FF0000").putExtra("silent", silent);
        app.sendBroadcast(message);
        // Idling delivers the broadcast to its receiver before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensItsScreen() throws Exception {
        // An id of "-1" gives a notification that opens SecretActivity, carrying the title and the
        // msg extra as texte, instead of a post.
        Intent secret = shadowOf(push("-1", "", "").contentIntent).getSavedIntent();
        assertEquals(SecretActivity.class.getName(), secret.getComponent().getClassName());
        assertEquals("Sale", secret.getStringExtra("title"));
        assertEquals("All half price", secret.getStringExtra("texte"));
        SecretActivity shown = Robolectric.buildActivity(SecretActivity.class, secret).setup().get();
        assertEquals("Sale", shown.getSupportActionBar().getTitle().toString());

        try (AppTestSupport.Site site = new AppTestSupport.Site()) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // An 8x8 PNG served by the site, so downloading the image yields a real bitmap for
            // EXTRA_PICTURE.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            site.pages.put("/sale.png", png.toByteArray());
            // A numeric id gives a notification that opens ReadActivity on that post ID.
            Notification post = push("42", "", site.url() + "sale.png");
            Intent read = shadowOf(post.contentIntent).getSavedIntent();
            assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
            assertEquals("42", read.getStringExtra("ID"));
            ReadActivity opened = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
            assertEquals("Sale", ((TextView) opened.findViewById(R.id.titre)).getText().toString());
            assertTrue(post.extras.getParcelable(Notification.EXTRA_PICTURE) != null);
            assertEquals(1, post.actions.length);
            Intent share = shadowOf(post.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Sale http://127.0.0.1:9/p/", share.getStringExtra(Intent.EXTRA_TEXT));
        }

        // EXCLUDE_CAT holds categories as !id! runs, here 3 and 5. A message whose silent list is
        // "3,5" posts nothing, while "3,7", where 7 is not excluded, still posts.
        custom.SavePref("EXCLUDE_CAT", "!3!!5!");
        assertEquals(null, push("42", "3,5", ""));
        assertTrue(push("42", "3,7", "") != null);
    }
}
