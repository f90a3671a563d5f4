/*
 * Shows the comments for one item whose identifier arrives in the "ID" intent extra. onCreate
 * picks a day or night style from the stored "theme" and NIGHTMODE values before inflating the
 * layout, then sets up the toolbar and calls handleIntent. doMySearch builds the request URL,
 * attaches a new LazyAdapter and EndlessScrollListener to the shared categoryList and starts
 * CommentLoadData. CommentLoadData and EndlessScrollListener read url, list, lazyAdapter,
 * categoryList and superload straight from this activity. onNewIntent empties the list and loads
 * again for the new ID, and openCommentForm passes the current ID on to CommentPostActivity.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import ninja.wpapp.shoppinglemanfr.R;

public class CommentReadActivity extends AppCompatActivity {

	/**
	 * Base request URL ending in "/"; EndlessScrollListener appends a row offset to it for later
	 * pages.
	 */
	public String url;
	ListView list;
	/**
	 * Set to this in onCreate before handleIntent; doMySearch and CommentLoadData hand it to
	 * Custom and JSONParser.
	 */
	Activity json_activity;
	LazyAdapter lazyAdapter;
	/**
	 * Backing list shared with the adapter, the scroll listener and the loaders; it is only
	 * cleared and appended in place, never replaced.
	 */
	final ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	ProgressBar superload;
	private String query;
	/**
	 * Passed to every CommentLoadData; it starts true and is set true again on each new intent.
	 */
	private Boolean reset = true;

	/**
	 * Each call replaces the adapter and scroll listener, so page counting restarts for a new ID.
	 */
	private void doMySearch(String param) throws UnsupportedEncodingException {

		// setup the main container
		list = (ListView) findViewById(R.id.main_content);
		lazyAdapter = new LazyAdapter(this, categoryList);
		lazyAdapter.animate = false;
		list.setAdapter(lazyAdapter);
		// The listener keeps this activity to read url when it asks for later pages.
		list.setOnScrollListener(new EndlessScrollListener(categoryList, lazyAdapter, this));
		// loading animation
		superload = (ProgressBar) findViewById(R.id.superload);
		// start loading
		String query = URLEncoder.encode(param, "utf-8");
		// Example: with mainUrl M, the api_url_comment string A and ID "a b", the encoder turns
		// the space into "+", giving M + A + "a+b/".
		String address = getString(R.string.api_url_comment);
		// Relies on json_activity already being set, which onCreate does before calling
		// handleIntent.
		Custom custom_class = new Custom(json_activity);
		address = custom_class.GetPref("mainUrl") + address + query+"/";
		url = address;
		new CommentLoadData(this, reset).execute(new String[] { url });


	}

	/**
	 * If UTF-8 encoding throws, the error is only logged and no load is started.
	 */
	private void handleIntent(Intent intent) {
		query = intent.getStringExtra("ID");
		try {
			doMySearch(query);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to a Handler made on the calling thread, the UI thread when called from onPostExecute,
	 * so the adapter flag changes on that thread after 400 ms.
	 */
	final void resetAnimate() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {

			public void run() {
				lazyAdapter.animate = true;
			}
		};

		handler.postDelayed(r, 400);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Custom custom_class = new Custom(this);
		json_activity = this;

		// GetPref returns "" for an unset theme, which falls to the default case; setTheme must
		// run before setContentView for the style to apply.
		String theme = custom_class.GetPref("theme");
		// Read yields 0 for an unset NIGHTMODE, so day styles are used until a value is stored.
		Integer nightmode = new Custom(this).Read("NIGHTMODE");

		// let set the theme
		switch (theme) {
			case "lime":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Lime);
				} else {
					setTheme(R.style.AppTheme_night_Lime);
				}
				break;
			case "rouge":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Rouge);
				} else {
					setTheme(R.style.AppTheme_night_Rouge);
				}
				break;
			case "redblack":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Redblack);
				} else {
					setTheme(R.style.AppTheme_night_Redblack);
				}
				break;
			case "blueyellow":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Blueyellow);
				} else {
					setTheme(R.style.AppTheme_night_Blueyellow);
				}
				break;
			case "orangeblue":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Orangeblue);
				} else {
					setTheme(R.style.AppTheme_night_Orangeblue);
				}
				break;
			case "grisrouge":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Grisrouge);
				} else {
					setTheme(R.style.AppTheme_night_Grisrouge);
				}
				break;
			case "blue":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Blue);
				} else {
					setTheme(R.style.AppTheme_night_Blue);
				}
				break;
			case "premium":
				getString(R.string.premium_secondary);
				getString(R.string.premium_primary);
				getString(R.string.premium_status);
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Premium);
				} else {
					setTheme(R.style.AppTheme_night_Premium);
				}
				break;
			case "vert":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Vert);
				} else {
					setTheme(R.style.AppTheme_night_Vert);
				}
				break;
			case "black":
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy_Black);
				} else {
					setTheme(R.style.AppTheme_night_Black);
				}
				break;
			default:
				if (nightmode == 0) {
					setTheme(R.style.AppTheme_dayy);
				} else {
					setTheme(R.style.AppTheme_night);
				}
				break;
		}


		// Must come before handleIntent, because doMySearch looks up views in this layout.
		setContentView(R.layout.search);

		Intent intent = getIntent();
		query = intent.getStringExtra("ID");
		// Defaults to true, so the feedback button is shown when the extra is absent.
		boolean isOpen = intent.getBooleanExtra("isOpen", true);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(Toolbar.VISIBLE);
			toolbar.getBackground().setAlpha(255);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getString(R.string.read_comment));
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			// From Lollipop on, the status bar is made transparent and the toolbar is padded down
			// by the system status_bar_height dimension, or by 0 if that resource is not found.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Transparent status bar; pad the toolbar below it.
				getWindow().setStatusBarColor(0x00000000);
				int mStatusBarHeight = 0;
				int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resId > 0) {
					mStatusBarHeight = getResources().getDimensionPixelSize(resId);
				}
				toolbar.setPadding(0, mStatusBarHeight, 0, 0);
			}
		}
		// Starts the first load once the views and the toolbar are in place.
		handleIntent(intent);
		ImageButton feedMeButton = (ImageButton) findViewById(R.id.ButtonSendFeedback);
		if (isOpen && feedMeButton != null) {
			feedMeButton.setVisibility(View.VISIBLE);
		}
		ProgressBar mProgress = (ProgressBar) findViewById(R.id.loading);
		if (mProgress != null) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProgress.getLayoutParams();
			int leftMargin = params.leftMargin;
			int topMargin = params.topMargin;
			int rightMargin = params.rightMargin;
			// Sets the loading bar's bottom margin to 120 pixels and keeps its other margins.
			int bottomMargin = 120;
			params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			mProgress.setLayoutParams(params);
		}
		// Analytics runs only when a non-empty "ua" value is stored; GetPref returns "" when it is
		// unset.
		String ua = custom_class.GetPref("ua");
		// Get tracker and GoogleAnalytics instance.
		if (!ua.equals("")) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// Set dispatch period.
			analytics.setLocalDispatchPeriod(1800);

			// Get tracker.
			Tracker t = analytics.newTracker(ua);

			// Enable exception reporting.
			t.enableExceptionReporting(true);

			// Set screen name.
			t.setScreenName(getString(R.string.read_comment));
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	/**
	 * Depends on list, superload and lazyAdapter from the first doMySearch; it hides the list,
	 * shows superload and empties the shared list in place before loading the new ID.
	 */
	@Override
	protected void onNewIntent(Intent intent) {


		TextView txtView = (TextView)findViewById(R.id.noresult);
		if (txtView != null) {
			txtView.setVisibility(View.GONE);
		}

		list.setVisibility(View.GONE);
		superload.setVisibility(View.VISIBLE);
		categoryList.clear();
		lazyAdapter.lastPosition = -1;
		lazyAdapter.notifyDataSetChanged();
		reset = true;

		handleIntent(intent);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		boolean handled = false;
		// Up closes the screen with no exit animation instead of relying on a declared parent
		// activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(0,0);
			handled = true;
		}

		return handled ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(Toolbar.VISIBLE);
			toolbar.getBackground().setAlpha(255);
		}
	}

	/**
	 * Click handler taking the pressed View; query holds the ID from the latest intent, including
	 * one from onNewIntent.
	 */
	public void openCommentForm(@SuppressWarnings("unused") View v) {
		Intent intent = new Intent(this, CommentPostActivity.class);
		intent.putExtra("ID", query);
		startActivity(intent);
	}

}
