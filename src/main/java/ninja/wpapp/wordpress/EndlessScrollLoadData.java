package ninja.wpapp.wordpress;

import android.os.AsyncTask;
import android.view.View;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ninja.wpapp.shoppinglemanfr.R;

/**
 * Fetches one more page and appends it to the scroll listener's shared list without clearing it.
 */
class EndlessScrollLoadData extends AsyncTask<String, String, JSONObject> {

	final EndlessScrollListener scrollListener;

	EndlessScrollLoadData(EndlessScrollListener eScrollLoadListener) {
		super();
		this.scrollListener = eScrollLoadListener;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// Creating JSON Parser
		if(this.scrollListener.listActivity!=null){
			this.scrollListener.json_activity = this.scrollListener.listActivity;
		}
		if(this.scrollListener.searchableActivity!=null){
			this.scrollListener.json_activity = this.scrollListener.searchableActivity;
		}
		if(this.scrollListener.readCommentActivity!=null){
			this.scrollListener.json_activity = this.scrollListener.readCommentActivity;
		}

		// getting JSON string from URL
		JSONParser jParser = new JSONParser(this.scrollListener.json_activity);
		// Runs on a worker thread.
		return jParser.getJSONFromUrl(params[0]);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if(json != null) {
			try {
				// Getting Array of matches
				JSONArray elements = json.getJSONArray("data");

				int i;
				// looping through All matches
				for (i = 0; i < elements.length(); i++) {
					// Items must carry all seven keys. A missing key throws JSONException; rows
					// added before it are then shown.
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
					this.scrollListener.categorylist.add(map);
				}

				// An empty page does not grow the total, so the listener stays in its loading
				// state and asks for no more pages.
				if (i > 0) {
					scrollListener.lazyAdapter.notifyDataSetChanged();
				}
				// A null result skips this, and the listener likewise stays in its loading state.
				scrollListener.ctx.findViewById(R.id.loading).setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
				scrollListener.lazyAdapter.notifyDataSetChanged();
				scrollListener.ctx.findViewById(R.id.loading).setVisibility(View.GONE);
			}
		}
	}
}
