/*
 * Wraps SharedPreferences so that each key gets its own private preferences file named after that
 * key. Arrays are stored as key_count plus key_seq_0 to key_seq_(n-1). The array writers and
 * SavePref also store key_timestamp as the current time in milliseconds, and ResetCache sets it to
 * 0. All writes go through apply. Read falls back to 0 or 1 depending on the key, and GetPref
 * falls back to "".
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

class Custom {

    /**
     * Source of getSharedPreferences for every method, so it must not be null.
     */
    private final Activity activity;

    public Custom(Activity act1){
        this.activity = act1;
    }

    public Integer ReadTest(String key) {
        return 0;
    }

    /**
     * The size comes from key_count, so an array that was never written reads back as an empty
     * array, and missing elements read as 0.
     */
    public int[] ReadIntArray(String key) {
        SharedPreferences storage = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        int size = storage.getInt(key + "_count", 0);
        int array[] = new int[size];
        for(int i=0; i < size; i++)
            array[i] = storage.getInt(key + "_seq_" + i, 0);
        return array;
    }

    /**
     * Example: writing [5, 7] under "k" stores k_count=2, k_seq_0=5 and k_seq_1=7 along with
     * k_timestamp.
     */
    public void WriteIntArray(String key, int array[]) {
        SharedPreferences.Editor storage = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        storage.putInt(key + "_count", array.length);
        long currentTime = System.currentTimeMillis();
        storage.putLong(key + "_timestamp", currentTime);
        int i = 0;
        for (int val : array) storage.putInt(key + "_seq_" + (i++), val);
        storage.apply();
    }

    public String[] ReadStringArray(String key) {
        SharedPreferences storage = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        int size = storage.getInt(key + "_count", 0);
        String array[] = new String[size];
        for(int i=0; i < size; i++)
            array[i] = storage.getString(key + "_seq_" + i, "");
        return array;
    }

    public void WriteStringArray(String key, String array[]) {
        SharedPreferences.Editor storage = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        storage.putInt(key + "_count", array.length);
        long currentTime = System.currentTimeMillis();
        storage.putLong(key + "_timestamp", currentTime);
        int i = 0;
        for (String val : array) storage.putString(key + "_seq_" + (i++), val);
        storage.apply();
    }

    /**
     * Unlike SavePref, this stores no timestamp.
     */
    public void Write(String key, Integer value) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Example: an unset "NIGHTMODE", "vibreur" or "webview" reads as 0, while any other unset key
     * reads as 1.
     */
    public Integer Read(String key) {
        SharedPreferences mShared = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        if(key.equals("NIGHTMODE") || key.equals("vibreur") || key.equals("webview")) {
            return mShared.getInt(key, 0);
        }
        return mShared.getInt(key, 1);
    }

    public void SavePref(String key, String value) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        long currentTime = System.currentTimeMillis();
        editor.putLong(key + "_timestamp", currentTime);
        editor.putString(key, value);
        editor.apply();
    }

    public String GetPref(String key) {
        // Restore preferences
        SharedPreferences settings = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Only the timestamp is set to 0; the stored value itself is kept.
     */
    public void ResetCache(String key) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putLong(key + "_timestamp", 0);
        editor.apply();
    }
}
