/*
 * Robolectric tests for the settings screen, HideActivity. Each test drives the screen's size
 * spinner, checkboxes or ringtone row, reads the stored preference back through Custom, then
 * builds a fresh screen to check that the value is shown again. Two tests also check that other
 * screens follow the settings: ReadActivity's text size, and ListActivity's theme and row layout.
 * setUp stores mainUrl and sets media info before any screen is built.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import ninja.wpapp.shoppinglemanfr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shares the preferences the screens use: what they save is read back here, and what is
     * written here is what new screens load.
     */
    private Custom custom;

    /** The device's sounds open: HideActivity shows the title of the Ringtone it opens. */
    static void soundsPlay() {
        // Every source gets a 1000 ms duration and no preparation delay, because Robolectric's
        // MediaPlayer shadow needs media info for a source. ThemesTest calls this as well.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Before
    public void setUp() {
        AppTestSupport.holdTasks();
        soundsPlay();
        custom = new Custom(Robolectric.setupActivity(Activity.class));
        custom.SavePref("mainUrl", "http://127.0.0.1:9/");
    }

    /**
     * Each call builds a new HideActivity through create, start and resume, so it loads its
     * settings from the stored prefs. A second call therefore proves that a change was saved, not
     * only shown.
     */
    private HideActivity settings() {
        return Robolectric.buildActivity(HideActivity.class).setup().get();
    }

    @Test
    public void textSizeIsStoredAndTheReaderUsesIt() throws Exception {
        Spinner size = settings().findViewById(R.id.policesize);
        size.setSelection(4);
        // Spinner selection callbacks are posted to the main looper rather than run inside
        // setSelection. Without idling, the pref would not be written yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("verybig", custom.GetPref("readsize"));
        assertEquals(4, ((Spinner) settings().findViewById(R.id.policesize)).getSelectedItemPosition());

        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("ID", "5")).setup().get();
        // onPostExecute gets a canned response directly, so the article is laid out with no fetch.
        // org.json accepts the single-quoted strings.
        new ReadActivity.LoadData(read).onPostExecute(new JSONObject("{'data':[{'id':'5','isPage':'0','bio':'','commentopen':'1',"
                + "'commentaire_count':'0','texte':'<p>Body</p>','titre':'T','info':'','info_name':'','info_avatar':'','image':'',"
                + "'similaire':'','catID':'3','cat':'News','permalink':'http://127.0.0.1:9/p/'}]}"));
        TextView texte = read.findViewById(R.id.texte);
        assertEquals("Body", texte.getText().toString().trim());
        // "verybig" is expected to be 26sp, turned into pixels by the display metrics (26 px at a
        // scaled density of 1). The tolerance is there because both sides are floats.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, read.getResources().getDisplayMetrics());
        assertEquals(px, texte.getTextSize(), 0.01);
    }

    @Test
    public void checkboxesStoreTheirPrefsAndTheScreensFollow() throws Exception {
        // boxes[i] goes with keys[i]. Each box stores 1 when checked and 0 when not.
        int[] boxes = {R.id.nightmode, R.id.littlecards, R.id.vibreur};
        String[] keys = {"NIGHTMODE", "TYPE_DE_VUE", "vibreur"};
        // Cleared before the screen is built, so this box starts unchecked, as the first loop
        // asserts.
        custom.Write("TYPE_DE_VUE", 0);
        HideActivity hide = settings();
        for (int i = 0; i < 3; i++) {
            assertFalse(((CheckBox) hide.findViewById(boxes[i])).isChecked());
            hide.findViewById(boxes[i]).performClick();
            assertEquals(keys[i], 1, (int) custom.Read(keys[i]));
        }
        HideActivity again = settings();
        assertFalse(ThemesTest.isLight(again));
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertFalse(ThemesTest.isLight(list));
        // LoadData is an inner class of ListActivity, hence list.new. It is given one canned row
        // and makes no fetch.
        list.new LoadData(false).onPostExecute(new JSONObject("{'data':[{'id':'7','titre':'T','texte':'x','image':'',"
                + "'cat':'News','sticky':'0','maxID':'7'}]}"));
        ListView rows = list.findViewById(R.id.main_content);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) rows.getAdapter().getView(0, null, rows)).getOrientation());

        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) again.findViewById(boxes[i])).isChecked());
            again.findViewById(boxes[i]).performClick();
            assertEquals(keys[i], 0, (int) custom.Read(keys[i]));
        }
        // This is the same adapter, not rebuilt. getView gets no view to reuse, so the new
        // vertical row shows that the list reads TYPE_DE_VUE each time it makes a row.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) rows.getAdapter().getView(0, null, rows)).getOrientation());
    }

    @Test
    public void eachSubscribableCategoryHasACheckboxThatMutesIt() {
        // These are parallel arrays: "News" pairs with 12, and "Tips &amp; tricks" with 40.
        custom.WriteStringArray("SUBSCRIBE_NAME", new String[]{"News", "Tips &amp; tricks"});
        custom.WriteIntArray("SUBSCRIBE_ID", new int[]{12, 40});
        // Muted ids are each wrapped in "!". "!40!" mutes category 40 only, so Tips starts
        // unchecked.
        custom.SavePref("EXCLUDE_CAT", "!40!");
        LinearLayout cats = settings().findViewById(R.id.add_cat);
        assertEquals(2, cats.getChildCount());
        CheckBox news = (CheckBox) cats.getChildAt(0);
        CheckBox tips = (CheckBox) cats.getChildAt(1);
        assertEquals("Tips & tricks", tips.getText().toString());
        assertTrue(news.isChecked());
        assertFalse(tips.isChecked());

        // Unchecking appends the wrapped id, so "!40!" becomes "!40!!12!".
        news.performClick();
        assertEquals("!40!!12!", custom.GetPref("EXCLUDE_CAT"));
        // Checking removes only that id's "!40!" part, wherever it sits in the string, leaving
        // "!12!".
        tips.performClick();
        assertEquals("!12!", custom.GetPref("EXCLUDE_CAT"));
        // Removing the last id leaves an empty string.
        news.performClick();
        assertEquals("", custom.GetPref("EXCLUDE_CAT"));
    }

    @Test
    public void theRingtoneRowOpensThePickerAndThePickedSoundIsKept() {
        HideActivity hide = settings();
        hide.findViewById(R.id.ringlayout).performClick();
        Intent picker = shadowOf(hide).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // With no sound saved, the picker opens on the default notification sound.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        Uri sound = Uri.parse("content://media/internal/audio/media/33");
        shadowOf(hide).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), custom.GetPref("sonnerie"));
        String title = RingtoneManager.getRingtone(hide, sound).getTitle(hide);
        assertEquals(title, ((TextView) hide.findViewById(R.id.sonnerie)).getText().toString());

        HideActivity again = settings();
        again.findViewById(R.id.ringlayout).performClick();
        // A fresh screen opens the picker on the saved sound instead of the default.
        assertEquals(sound, shadowOf(again).getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }
}
