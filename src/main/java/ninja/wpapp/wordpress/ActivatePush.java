/*
 * A started service that tries GCM push registration once when created. It requires Play services,
 * a stored project ID and push enabled, then passes the registration endpoint to a RegisterApp
 * task. It stops itself on every path.
 */
package ninja.wpapp.wordpress;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ninja.wpapp.shoppinglemanfr.R;

public class ActivatePush extends Service {
    /**
     * Each value lives in its own preferences file named like its key; a missing int reads as 1,
     * so push counts as enabled until set otherwise, and a missing string reads as "".
     */
    private int intGetter(String what){
        SharedPreferences prefs = this.getSharedPreferences(what,Context.MODE_PRIVATE);
        return prefs.getInt(what, 1);
    }

    private String stringGetter(String what){
        SharedPreferences prefs = this.getSharedPreferences(what,Context.MODE_PRIVATE);
        return prefs.getString(what, "");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it only works when started.
        return null;
    }

    @Override
    public void onCreate() {
        if (checkPlayServices()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            String saved_senderid = stringGetter("projectid");
            if (! saved_senderid.equals("") && intGetter("pushenabled") == 1) {
                // The endpoint is the stored mainUrl followed by the api_url_register resource.
                RegisterApp regApp = new RegisterApp(stringGetter("mainUrl")+getString(R.string.api_url_register), saved_senderid, getApplicationContext(), gcm, true);
                regApp.execute();
            }
        }
        // Reached on every path, so the service ends right after launching the task or finding
        // nothing to do.
        stopSelf();
    }

    private boolean checkPlayServices() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS skips registration.
        return result == ConnectionResult.SUCCESS;
    }
}
