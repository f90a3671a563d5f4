/*
 * Registers the device with Google Cloud Messaging off the main thread, then posts the returned
 * registration ID and the device's ANDROID_ID as a UTF-8 form body to the configured URL.
 * doInBackground registers and calls sendRegistrationIdToBackend, which sets sent only once the
 * response is obtained. onPostExecute then reads sent on the main thread to pick the toast. The
 * regid and sent fields carry state from the background step to onPostExecute.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ninja.wpapp.shoppinglemanfr.R;

class RegisterApp extends AsyncTask<Void, Void, Void> {

    /**
     * May be null on construction; doInBackground then obtains the instance for the context before
     * registering.
     */
    private GoogleCloudMessaging gcm;
    private String regid = null;
    private boolean silent = false;
    private final String SENDER_ID;
    private final Context ctx;
    private final String url;
    /**
     * Read once in the constructor and sent as form field u.
     */
    private String unique = null;
    /** Set once the backend has taken the registration ID. */
    private boolean sent = false;

    public RegisterApp(String url, String senderId, Context ctx, GoogleCloudMessaging gcm, boolean silent) {
        this.url = url;
        SENDER_ID = senderId;
        this.ctx = ctx;
        this.gcm = gcm;
        this.silent = silent;
        unique = Settings.Secure.getString(this.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Current configuration locale as Locale.toString gives it, for example "fr_FR", sent in a
     * request header.
     */
    private String getLocale() {
        return ctx.getResources().getConfiguration().locale.toString();
    }

    /**
     * Each step catches and prints its own exception and carries on. A bad URL or a failed
     * openConnection skips the request entirely, while a failed body write still asks for the
     * response below.
     */
    private void sendRegistrationIdToBackend() {
        OutputStream os = null;
        String data = null;
        try {
            // Both values are URL-encoded, so a registration ID containing "&" or "=" cannot break
            // the form fields.
            data = String.format("regId=%s&u=%s", URLEncoder.encode(regid, "UTF-8"), URLEncoder.encode(unique, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        URL website = null;
        URLConnection http = null;
        try {
            website = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        if (website != null) {

            try {
                http = website.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (http != null) {
                // With output enabled, an HTTP URLConnection sends the body as a POST instead of a
                // GET.
                http.setDoOutput(true);
                http.addRequestProperty("X-WPAPPNINJA-LOCALE", getLocale());
                // Only URLs containing this fixed push-service path also get the ANDROID_ID as a
                // header.
                if (url.contains("http://push.vendor.example/me/")) {
                    http.addRequestProperty("X-WPAPPNINJA-ID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                http.setRequestProperty("Accept-Charset", "UTF-8");
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" + ";charset=" + "UTF-8");
                try {
                    os = http.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If encoding failed, data is null and no body is written, but the response is
                // still requested.
                if (os != null && data != null) {
                    try {
                        os.write(data.getBytes("UTF-8"));
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Asking for the response is what makes URLConnection complete the request;
                    // it throws on an error status. The stream itself is not read.
                    InputStream in = http.getInputStream();
                    in.close();
                    sent = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (gcm == null) {

                gcm = GoogleCloudMessaging.getInstance(ctx);
            }
            // register blocks on the network, which is why this runs in doInBackground. An
            // IOException from it skips the backend call, and sent stays false.
            regid = gcm.register(SENDER_ID);
            sendRegistrationIdToBackend();
        } catch (IOException e) {

        }
        // The result is unused; the outcome travels through the sent field.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Unless silent, the toast tells whether the backend took the registration.
        if (!silent) {
            Toast.makeText(ctx, ctx.getString(sent ? R.string.notifications_actives : R.string.notifications_failed), Toast.LENGTH_SHORT)
                    .show();
        }
        super.onPostExecute(aVoid);
    }

}
