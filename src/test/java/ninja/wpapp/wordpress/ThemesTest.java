/*
 * Robolectric test that each stored theme name, by day and by night, gives each screen checked the
 * matching style, a light or dark base and the listed primary colour. Each pass writes "theme" and
 * "NIGHTMODE" through Custom, then builds ListActivity and one other screen with the same intent,
 * and inspects the theme each one ends up with. SettingsTest also uses isLight to tell whether a
 * screen is dark.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * Resolves the AppCompat isLightTheme attribute of the activity's theme. A theme without the
     * attribute, or with it set to false, counts as dark.
     */
    static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        return activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true) && value.data != 0;
    }

    @Test
    public void eachThemeByDayAndNightStylesTheScreens() throws Exception {
        SettingsTest.soundsPlay();
        Custom custom = new Custom(Robolectric.setupActivity(Activity.class));
        custom.SavePref("mainUrl", "http://127.0.0.1:9/");
        // Theme name, day style, night style, primary colour as the screens' code lists it.
        Object[][] themes = {
                {"black", R.style.AppTheme_dayy_Black, R.style.AppTheme_night_Black, "#818286"},
                {"vert", R.style.AppTheme_dayy_Vert, R.style.AppTheme_night_Vert, "#4CAF50"},
                {"rouge", R.style.AppTheme_dayy_Rouge, R.style.AppTheme_night_Rouge, "#F44336"},
                {"redblack", R.style.AppTheme_dayy_Redblack, R.style.AppTheme_night_Redblack, "#F44336"},
                {"orangeblue", R.style.AppTheme_dayy_Orangeblue, R.style.AppTheme_night_Orangeblue, "#FF9800"},
                {"grisrouge", R.style.AppTheme_dayy_Grisrouge, R.style.AppTheme_night_Grisrouge, "#607D8B"},
                {"blueyellow", R.style.AppTheme_dayy_Blueyellow, R.style.AppTheme_night_Blueyellow, "#2196F3"},
                {"lime", R.style.AppTheme_dayy_Lime, R.style.AppTheme_night_Lime, "#CDDC39"},
                {"blue", R.style.AppTheme_dayy_Blue, R.style.AppTheme_night_Blue, "#03A9F4"},
                {"premium", R.style.AppTheme_dayy_Premium, R.style.AppTheme_night_Premium, "#9C27B0"},
                {"", R.style.AppTheme_dayy, R.style.AppTheme_night, "#03A9F4"}};
        Class<?>[] others = {StartActivity.class, ReadActivity.class, SearchableActivity.class, CommentReadActivity.class,
                CommentPostActivity.class, HideActivity.class, AboutActivity.class, SecretActivity.class, FormActivity.class};
        // ListActivity meets every theme by day and by night; combination k also goes to
        // others[k % 9], so each other screen meets one theme by day and one by night.
        for (int k = 0; k < 22; k++) {
            // Each theme gives two combinations. For example, k=5 gives themes[2] ("rouge") by
            // night, and others[5], HideActivity.
            Object[] theme = themes[k / 2];
            int night = k % 2;
            // The empty name is expected to select the plain AppTheme_dayy and AppTheme_night
            // styles.
            custom.SavePref("theme", (String) theme[0]);
            custom.Write("NIGHTMODE", night);
            // Parsed to ARGB with full alpha, so "#4CAF50" gives 0xFF4CAF50, the form in which
            // colorPrimary resolves.
            int color = Color.parseColor((String) theme[3]);
            for (Class<?> screen : new Class<?>[]{ListActivity.class, others[k % 9]}) {
                AppTestSupport.holdTasks();
                // The same intent, carrying the ID, load and permalink extras, is given to every
                // screen built here.
                Intent intent = new Intent().putExtra("ID", "5").putExtra("load", true).putExtra("permalink", "http://127.0.0.1:9/f/");
                Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
                String where = theme[0] + "/" + night + " " + screen.getSimpleName();
                // theme[1 + night] picks the day style at index 1 or the night style at index 2.
                // where names the theme, mode and screen in any failure message.
                assertEquals(where, theme[1 + night], activity.getThemeResId());
                assertEquals(where, night == 0, isLight(activity));
                TypedValue primary = new TypedValue();
                // With resolveRefs set to true, the reference is followed to the colour itself, so
                // data holds the ARGB value.
                activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
                assertEquals(where, color, primary.data);
                if (screen == ListActivity.class) {
                    // ListActivity's toolbar background is expected to be a ColorDrawable of the
                    // same colour. The cast fails if it is any other drawable.
                    assertEquals(where, color, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
                }
            }
        }
    }
}
