package ninja.wpapp.wordpress;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

/**
 * Fetches one page of results as JSON. On the main thread it adds them to the activity's list and
 * switches between the list, the spinner and the no-result text.
 */
class LoadData extends AsyncTask<String, Object, JSONObject> {

    final SearchableActivity activity;
    final Boolean reset;

    public LoadData(SearchableActivity searchableActivity, Boolean b) {
        super();
        activity = searchableActivity;
        reset = b;
    }

    protected JSONObject doInBackground(String... args) {
        JSONParser jParser = new JSONParser(activity.json_activity);
        // args[0] is the full search URL built by doMySearch.
        JSONObject json = jParser.getJSONFromUrl(args[0]);
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json != null) {
            try {
                int counter = 0;
                // With reset, earlier results are dropped first, so a new search replaces the old
                // list rather than extending it.
                if (reset) {
                    activity.categoryList.clear();
                    activity.lazyAdapter.lastPosition = -1;
                    activity.lazyAdapter.notifyDataSetChanged();
                }
                // Every item needs all seven string fields. If one is missing, a JSONException
                // ends the loop. Items added before it stay in categoryList, and none of the views
                // change.
                JSONArray android = json.getJSONArray("data");
                for (int i = 0; i < android.length(); i++) {
                    JSONObject c = android.getJSONObject(i);
                    String id = c.getString("id");
                    String titre = c.getString("titre");
                    String texte = c.getString("texte");
                    String image = c.getString("image");
                    String cat = c.getString("cat");
                    String sticky = c.getString("sticky");
                    String maxID = c.getString("maxID");
                    HashMap<String, String> arrayList = new HashMap<>();
                    arrayList.put("id", id);
                    arrayList.put("titre", titre);
                    arrayList.put("texte", texte);
                    arrayList.put("image", image);
                    arrayList.put("cat", cat);
                    arrayList.put("sticky", sticky);
                    arrayList.put("maxID", maxID);
                    activity.categoryList.add(arrayList);
                    counter = counter + 1;
                }
                TextView noresult = (TextView) activity.findViewById(R.id.noresult);

                // counter counts only the items in this response.
                if (counter > 0) {
                    if (noresult != null) {
                        noresult.setVisibility(View.GONE);
                    }
                    activity.list.setVisibility(View.VISIBLE);
                    activity.superload.setVisibility(View.GONE);
                    activity.lazyAdapter.notifyDataSetChanged();
                } else {
                    if (noresult != null) {
                        noresult.setVisibility(View.VISIBLE);
                    }
                    activity.list.setVisibility(View.GONE);
                    activity.superload.setVisibility(View.GONE);
                }
                // This runs after every response that parses, so animation comes back 400 ms after
                // results appear.
                activity.resetAnimate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null response is shown the same way as zero results.
            TextView noresult = (TextView) activity.findViewById(R.id.noresult);
            if (noresult != null) {
                noresult.setVisibility(View.VISIBLE);
            }
            activity.list.setVisibility(View.GONE);
            activity.superload.setVisibility(View.GONE);
        }
    }

}
