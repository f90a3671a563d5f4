/*
 * Opens the app's store listing when the dialog is clicked, whichever button was pressed.
 */
package ninja.wpapp.wordpress;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ninja.wpapp.shoppinglemanfr.R;

class StoreOrWebClickListener implements DialogInterface.OnClickListener  {
    final ReadActivity readActivity;
    StoreOrWebClickListener(ReadActivity readActivity_)   {
        readActivity = readActivity_;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The URI joins market_uri and app_uri. If no installed app handles it,
        // ActivityNotFoundException leads to the same app_uri placed after http_uri, opened by
        // whatever handles that link.
        Uri uri = Uri.parse(readActivity.getString(R.string.market_uri) + readActivity.getString(R.string.app_uri));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            readActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            readActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(readActivity.getString(R.string.http_uri) + readActivity.getString(R.string.app_uri))));

        }
    }

}
