/*
 * Starts the ActivatePush service from the application context when a matching broadcast arrives.
 */
package ninja.wpapp.wordpress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class OnUpgradeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Above Honeycomb every received intent passes; on older versions its data must name this
        // package, and only there is getData read.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB || context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {

            Intent service = new Intent(context,ActivatePush.class);
            context.getApplicationContext().startService(service);
        }

    }
}
