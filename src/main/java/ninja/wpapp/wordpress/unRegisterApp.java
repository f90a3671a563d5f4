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

    public unRegisterApp(String url,Context ctx) {
        this.url=url;
        this.ctx=ctx;
        unique = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                connection.getInputStream();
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
        Toast.makeText(ctx,ctx.getString(R.string.notif_disabled),Toast.LENGTH_SHORT).show();
        super.onPostExecute(v);
    }
}
