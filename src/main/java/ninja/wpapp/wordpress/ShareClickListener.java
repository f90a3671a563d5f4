/*
 * Shares an item's title and permalink as plain text through the system chooser, whose title comes
 * from the partager string.
 */
package ninja.wpapp.wordpress;

import android.content.Intent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

class ShareClickListener implements View.OnClickListener {
    final ReadActivity.LoadData loadData;
    final JSONObject item;

    ShareClickListener(ReadActivity.LoadData loadData_, JSONObject item_) {
        loadData = loadData_;
        item = item_;
    }

    @Override
    public void onClick(View v) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody;
        try {
            // The text is the "titre" value, a space, then "permalink". If either key is missing,
            // the JSONException is printed, no text extra is set and the chooser still opens.
            shareBody = item.getString("titre");
            shareBody += " " + item.getString("permalink");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadData.activity.startActivity(Intent.createChooser(sharingIntent, loadData.activity.getString(R.string.partager)));
    }
}
