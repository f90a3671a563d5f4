/*
 * Robolectric tests for the start screen, StartActivity. With no site stored, it asks for one in a
 * dialog, and after an answer it restarts itself with the "load" extra. The answer helper types
 * into the latest dialog and presses its positive button. getNextStartedActivity then yields the
 * restart intent, which each test passes to a fresh StartActivity to play the second launch. Tasks
 * queued by a launch collect in AppTestSupport.held until a test runs them with runTasks.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.holdTasks();
    }

    /**
     * This is the intent the home screen would use to open the app, read from the package manager.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Puts site in the first EditText of the latest dialog and presses OK. It then idles the main
     * looper, so work posted by the click runs before the test looks for a started activity.
     */
    private AlertDialog answer(String site) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(site);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Searches depth first in child order and returns the first EditText it meets, or null when
     * the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutSiteAsksForItAndAsksAgainWhenLeftEmpty() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is an AppCompat AlertDialog, so its title view is found by the AppCompat id,
        // not by android.R.id.
        assertEquals(app.getString(R.string.entersite), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // An empty answer still restarts the screen with "load" set, and that launch asks again.
        answer("");
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("load", false));
        Robolectric.buildActivity(StartActivity.class, again).setup();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compared by reference: a new dialog must be showing, not the first one left open.
        assertTrue(second != dialog && second.isShowing());
        // No task is held, so an empty site starts no load.
        assertTrue(AppTestSupport.held.isEmpty());
    }

    @Test
    public void aSiteIsSavedAndTheConfigLoadStarts() {
        Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        answer("http://127.0.0.1:9/blog");
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("load", false));

        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        // A trailing slash is added to the stored site, so ".../blog" becomes ".../blog/".
        assertEquals("http://127.0.0.1:9/blog/", start.custom.GetPref("mainUrl"));
        // Exactly one task is held, queued but not yet run.
        assertEquals(1, AppTestSupport.held.size());
    }

    @Test
    public void theDemoIsOverSoTheConfigLoadEndsOnNoWp() throws Exception {
        Intent intent = launcher().putExtra("baseurl", "http://127.0.0.1:9").putExtra("appname", "Shop");
        Robolectric.buildActivity(StartActivity.class, intent).setup();
        // The appname extra is saved under "app_name_" by the first launch. A new Custom reads the
        // same prefs.
        assertEquals("Shop", new Custom(Robolectric.setupActivity(Activity.class)).GetPref("app_name_"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // This fetch returns null. The test expects it to finish the screen passed to the parser
        // and start a mailto intent, all before any held task runs.
        assertNull(new JSONParser(start).getJSONFromUrl("http://127.0.0.1:9/api/bycat/0/"));
        assertTrue(start.isFinishing());
        Intent mail = shadowOf(start).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());

        AppTestSupport.runTasks();
        // Started intents come back oldest first, so this one, made once the held task has run,
        // follows the mailto intent.
        Intent manual = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertTrue(manual.getDataString().startsWith("https://"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.noWP).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.superload).getVisibility());
        assertEquals(app.getString(R.string.load_not_possible), ShadowToast.getTextOfLatestToast());
    }
}
