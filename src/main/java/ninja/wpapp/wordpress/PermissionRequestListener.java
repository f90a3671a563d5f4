/*
 * Asks for external storage write permission when the view is tapped. The outcome arrives at
 * json_activity's permission result callback with REQUEST_WRITE_EXTERNAL_STORAGE as its request
 * code.
 */
package ninja.wpapp.wordpress;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class PermissionRequestListener implements View.OnClickListener   {
    final ReadActivity readActivity;

    PermissionRequestListener(ReadActivity readActivity_)  {
        readActivity = readActivity_;
    }


    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(readActivity.json_activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ReadActivity.REQUEST_WRITE_EXTERNAL_STORAGE);
    }
}
