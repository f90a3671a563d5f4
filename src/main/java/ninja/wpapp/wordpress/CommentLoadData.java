/*
 * Fetches one batch of comments in the background and fills the comment screen's list with it.
 * doInBackground downloads a JSON object from params[0] through JSONParser. onPostExecute then
 * runs on the UI thread and copies each element of the "data" array into a seven-key string map
 * appended to the activity's categoryList. Last, it shows either the list or the noresult view and
 * hides superload. It reads and changes categoryList, lazyAdapter, list and superload directly on
 * CommentReadActivity, so doMySearch must assign them before execute is called.
 */
package ninja.wpapp.wordpress;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

class CommentLoadData extends AsyncTask<String, String, JSONObject> {

    /**
     * Owning screen; its package-private fields are read and changed in onPostExecute, which runs
     * on the UI thread.
     */
    final CommentReadActivity commentActivity;
    /**
     * When true, rows already in categoryList are dropped before the new batch is appended instead
     * of being kept ahead of it.
     */
    final Boolean reset;

    public CommentLoadData(CommentReadActivity commentActivity, Boolean reset){
        this.commentActivity = commentActivity;
        this.reset = reset;
    }

    /**
     * Runs off the UI thread; params[0] must be the full request URL, and a null return is handled
     * in onPostExecute.
     */
    @Override
    protected JSONObject doInBackground(String... params) {

        // Creating JSON Parser
        JSONParser jParser = new JSONParser(commentActivity.json_activity);

        // getting JSON string from URL
        return jParser.getJSONFromUrl(params[0]);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // A null object means no JSON came back, so the else branch shows the empty state instead.
        if(json != null) {
            try {

                // Clearing happens after the download, just before appending, and the adapter is
                // notified so it drops the old rows; lastPosition returns to -1 together with the
                // list.
                if (this.reset) {
                    commentActivity.categoryList.clear();
                    commentActivity.lazyAdapter.lastPosition = -1;
                    commentActivity.lazyAdapter.notifyDataSetChanged();
                }
                // Getting Array of matches
                JSONArray elements = json.getJSONArray("data");

                // Declared outside the loop so that afterwards it holds the number of rows
                // appended, which decides the branch below.
                int i;
                // looping through All matches
                for (i = 0; i < elements.length(); i++) {
                    // getJSONObject and getString throw JSONException when an element or key is
                    // missing; rows appended before that stay in categoryList, and the visibility
                    // updates and resetAnimate below are skipped.
                    JSONObject c = elements.getJSONObject(i);


                    // Storing each json item in variable
                    String id = c.getString("id");
                    String titre = c.getString("titre");
                    String texte = c.getString("texte");
                    String image = c.getString("image");
                    String cat = c.getString("cat");
                    String sticky = c.getString("sticky");
                    String maxid = c.getString("maxID");


                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<>();

                    // adding each child node to HashMap key => value
                    map.put("id", id);
                    map.put("titre", titre);
                    map.put("texte", texte);
                    map.put("image", image);
                    map.put("cat", cat);
                    map.put("sticky", sticky);
                    map.put("maxID", maxid);


                    // adding HashList to ArrayList
                    commentActivity.categoryList.add(map);
                }

                // The layout may lack a noresult view, hence the null checks on each use.
                TextView txtView = (TextView)commentActivity.findViewById(R.id.noresult);


                // For example, a "data" array of 3 items leaves i at 3 and shows the list, while
                // an empty array leaves i at 0 and shows noresult.
                if (i>0) {
                    if (txtView != null) {
                        txtView.setVisibility(View.GONE);
                    }
                    commentActivity.list.setVisibility(View.VISIBLE);
                    commentActivity.superload.setVisibility(View.GONE);
                    commentActivity.lazyAdapter.notifyDataSetChanged();

                } else {
                    if (txtView != null) {
                        txtView.setVisibility(View.VISIBLE);
                    }

                    commentActivity.list.setVisibility(View.GONE);
                    commentActivity.superload.setVisibility(View.GONE);
                }
                // Turns the adapter's animate flag back on 400 ms later; doMySearch sets it to
                // false.
                commentActivity.resetAnimate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            TextView txtView = (TextView)commentActivity.findViewById(R.id.noresult);
            if (txtView != null) {
                txtView.setVisibility(View.VISIBLE);
            }
            commentActivity.list.setVisibility(View.GONE);
            commentActivity.superload.setVisibility(View.GONE);
        }
    }
}
