/*
 * Asks a backend to unregister this device by posting its Android ID as a form field in the
 * background, then shows a toast on the UI thread saying whether that worked.
 * sendRegistrationIdToBackend runs inside doInBackground and sets sent only after the response
 * stream opens; onPostExecute reads that flag afterwards.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ninja.wpapp.shoppinglemanfr.R;

class unRegisterApp extends AsyncTask<Void, Void, Void> {
    private final Context ctx;
    private String unique = null;
    private final String url;
    /** Set once the backend has taken the unregistration. */
    private boolean sent = false;

    public unRegisterApp(String url,Context ctx) {
        this.url=url;
        this.ctx=ctx;
        // ANDROID_ID is read once at construction; it is the only value sent.
        unique = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds the body u=<encoded id>, opens the connection and, with output enabled, writes the
     * body, which makes an HTTP request a POST. Each step logs and continues on failure: without a
     * body nothing is written, but the response is still requested.
     */
    private void sendRegistrationIdToBackend() {
        OutputStream os = null;
        String message = null;

        final String CHARSET="UTF-8";

        try {

            message = String.format("u=%s",URLEncoder.encode(unique,CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(connection!=null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept-Charset", CHARSET);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);

            try {
                os = connection.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null && message != null) {
                try {
                    os.write(message.getBytes(CHARSET));
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Opening the response stream completes the request; only when it succeeds does the
            // unregistration count as sent.
            try {
                connection.getInputStream().close();
                sent = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        sendRegistrationIdToBackend();
        return null;
    }
    @Override
    protected void onPostExecute(Void v){
        // Chooses the success or failure message from sent.
        Toast.makeText(ctx,ctx.getString(sent ? R.string.notif_disabled : R.string.notif_disable_failed),Toast.LENGTH_SHORT).show();
        super.onPostExecute(v);
    }
}
