/*
 * Starts the app from its launcher intent and follows each activity it starts, one after another,
 * until none is queued. Each screen is built from the intent that started it, then given about 3 s
 * for its work to finish. At the end, the visible dialog or else the last screen is printed as
 * text and drawn to a bitmap.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android starts it, in Robolectric: StartActivity from the launcher intent,
 * with -Dsite (and -Dappname) handed on as its "baseurl" and "appname" extras, then every screen of
 * the app that it opens. Prints what the screen shows and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // An empty site, the default, adds no extras, so StartActivity runs on its own settings.
        String site = System.getProperty("site", "");
        if (!site.equals("")) {
            intent.putExtra("baseurl", site);
            intent.putExtra("appname", System.getProperty("appname", ""));
        }
        Activity screen = null;
        // getNextStartedActivity pops Robolectric's queue of started intents, so the loop ends
        // once a screen starts nothing new.
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // An intent without a component, such as a browser view, is only printed and never
            // built.
            if (intent.getComponent() == null) {
                System.out.println("opens: " + intent.getAction() + " " + intent.getDataString());
                continue;
            }
            System.out.println("screen: " + intent.getComponent().getShortClassName());
            // The class comes from the intent's component. It is built with that intent so that
            // getIntent returns its extras, and setup() takes it through create, start and resume.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // 30 rounds of idling the main looper with a 100 ms sleep let worker threads finish
            // and run what they post.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog still showing is drawn in place of the screen beneath it.
        View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        print(shown);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // createBitmap refuses a zero width or height, so a view that was never laid out still
        // gets a 1×1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(shown.getWidth(), 1), Math.max(shown.getHeight(), 1), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is hidden, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
