/*
 * Fetches a JSON document for a URL and caches its text in preferences under a key derived from
 * that URL. getJSONFromUrl first normalises the URL, and once the demo expiry time has passed it
 * closes the activity, opens a mail intent and returns null. Otherwise it reads the cached text
 * and keeps it when it holds a non-empty "data" array and ReadTest for the key is at least 1, or
 * whenever the device is offline. In every other case it downloads the text with a locale header
 * and saves it back. The text is parsed last, and null comes back on a network, status or parse
 * failure.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ninja.wpapp.shoppinglemanfr.R;

import org.json.JSONException;
import org.json.JSONObject;

class JSONParser {
    /**
     * Static, so every parser instance shares the last parsed result; each call to getJSONFromUrl
     * overwrites it, including with null.
     */
    private static JSONObject jObj = null;
    private final Activity mActivity;

    public JSONParser(Activity activity) {
        mActivity = activity;
    }

    private static String generateNameFromUrl(String url) {

        String sFilePath = url.replace("://", "_");
        sFilePath = sFilePath.replace(".", "_");
        sFilePath = sFilePath.replace("/", "_");
        sFilePath = sFilePath.replace("_bycat_0", "_recent");
        sFilePath = sFilePath.replace("!", "_");
        return sFilePath;
    }

    private String getLocale() {
        String locale;
        // Configuration locale string such as "en_US", sent as the X-WPAPPNINJA-LOCALE request
        // header.
        locale = mActivity.getResources().getConfiguration().locale.toString();
        return locale;
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService
                        (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public JSONObject getJSONFromUrl(String url) {
        url = (url + "/").replace("//", "/").replace(":/", "://");

        // Demo !
        long expire = Long.parseLong(mActivity.getString(R.string.expire));
        // R.string.expire is read as epoch milliseconds; a non-numeric value throws
        // NumberFormatException before this check.
        if (expire < System.currentTimeMillis()) {
            // Past expiry, the activity closes without a transition and a mail compose intent
            // starts, so the caller gets null.
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
            final Intent uri = new Intent(Intent.ACTION_VIEW);
            uri.setData(Uri.parse("mailto:contact@demo.example?subject=Fin de la démo "
                    + mActivity.getString(R.string.app_uri)));
            mActivity.startActivity(uri);
            return null;
        }

        Custom custom = new Custom(mActivity);
        String json = custom.GetPref(generateNameFromUrl(url));
        // testData is true when ReadTest for the key returns below 1; when online, true forces a
        // download.
        Boolean testData = custom.ReadTest(generateNameFromUrl(url)) < 1;
        Boolean hasData = false;
        try {
            JSONObject tmp = new JSONObject(json);
            // Cached text that fails to parse or lacks a "data" array throws JSONException and
            // counts as no data, as does an empty array.
            if (tmp.getJSONArray("data").length() > 0) {
                hasData = true;
            }
        } catch (JSONException e) {
            hasData = false;
        }
        // Use the cached data unless a refresh is needed and the device is online
        if ((!testData && hasData) || !isOnline()) {
            // When offline with nothing cached, an empty data array is substituted so the parse
            // below still succeeds.
            if (json.equals("")) json = "{\"data\":[]}";
        } else {
            StringBuilder builder = new StringBuilder();
            URL urlObj;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return null;
            }
            HttpURLConnection client;
            try {
                client = (HttpURLConnection) urlObj.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (client != null) {
                client.addRequestProperty("X-WPAPPNINJA-LOCALE", getLocale());
                try {
                    int statusCode = client.getResponseCode();
                    // Any status other than 200 returns null and leaves the cached text untouched.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new
                                BufferedReader(new InputStreamReader(client.getInputStream()), 8192);
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Every line is re-joined with a newline, so the saved text ends with
                            // one.
                            builder.append(line).append("\n");
                        }
                        in.close();
                    } else {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    client.disconnect();
                }
            }
            json = builder.toString();
            // The cache is overwritten only after a full 200 response has been read.
            custom.SavePref(generateNameFromUrl(url), json);
        }

        // try parse the string to a JSON object
        try {
            // A parse failure returns null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            jObj = null;
        }

        return jObj;

    }
}
