package ninja.wpapp.wordpress;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.QuoteSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;

import java.util.HashMap;
import java.util.Map;

import ninja.wpapp.shoppinglemanfr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a post's JSON off the UI thread, then binds it into the ReadActivity it holds.
 */
class LoadData extends AsyncTask<String, String, JSONObject> {

	private final ReadActivity activity;

	public LoadData(ReadActivity activity) {
		this.activity = activity;

	}

	/**
	 * Only args[0], the URL, is used. A null result skips all binding in onPostExecute.
	 */
	protected JSONObject doInBackground(String... args) {
		JSONParser jParser = new JSONParser(activity.json_activity);

		// Getting JSON from URL
		final JSONObject json = jParser.getJSONFromUrl(args[0]);
		return json;

	}

	@Override
	protected void onPostExecute(JSONObject json) {

		try {
			if (json != null) {
				JSONArray post = json.getJSONArray("data");

				// Every entry rebinds the same activity views, so the last entry wins for text
				// fields. Similar items keep being appended to the same list.
				for (int i = 0; i < post.length(); i++) {
					JSONObject c = post.getJSONObject(i);

					if (activity.isSEO) {
						RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.seo_div);
						r1.setVisibility(View.VISIBLE);
					}

					// In SEO mode, id "cat" redirects to the category list and id "0" means no
					// post. Each branch finishes this screen without a close animation, then
					// returns, so later entries are never bound.
					if (activity.isSEO && c.getString("id").equals("cat")) {
						activity.finish();
						activity.overridePendingTransition(0, 0);
						// Example: mainUrl + api_url_bycat + "7" + "/".
						String changeCatUrl = activity.custom.GetPref("mainUrl") + activity.getString(R.string.api_url_bycat) + c.getString("id_cat") + "/";
						Intent intent = new Intent(activity, ListActivity.class);
						intent.putExtra("url", changeCatUrl);
						activity.startActivity(intent);
						return;
					} else if (activity.isSEO && c.getString("id").equals("0")) {
						activity.finish();
						activity.overridePendingTransition(0, 0);
						// A valid completePerma goes to FormActivity; otherwise StartActivity is
						// restarted with the "white" extra.
						if (URLUtil.isValidUrl(activity.completePerma)) {
							Intent intent = new Intent(activity, FormActivity.class);
							intent.putExtra("permalink", activity.completePerma);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, StartActivity.class);
							intent.putExtra("white", "1");
							activity.startActivity(intent);
						}
						return;
					}
					activity.postID = c.getString("id");
					// cat page
					if (c.getString("isPage").equals("1")) {
						activity.isPage = "1";
					}

					ProgressBar progBar = (ProgressBar) activity.findViewById(R.id.superload);
					activity.toolbar.setVisibility(View.VISIBLE);
					final TextView texte = (TextView) activity.findViewById(R.id.texte);
					LinearLayout biobox = (LinearLayout) activity.findViewById(R.id.biobox);
					TextView bioname = (TextView) activity.findViewById(R.id.bioname);
					TextView biocontent = (TextView) activity.findViewById(R.id.biocontent);
					final TextView biourl = (TextView) activity.findViewById(R.id.biourl);

					// "bio" is a JSON string nested inside the post and is parsed a second time.
					// It is shown only when the bio pref is "1" and the entry is not a page.
					if (!c.getString("bio").equals("") && activity.custom.GetPref("bio").equals("1") && !activity.isPage.equals("1")) {

						JSONObject bioObject = new JSONObject(c.getString("bio"));
						JSONArray arryJsonArray = bioObject.getJSONArray("data");

						if (arryJsonArray.length() > 0) {
							for (int j = 0; j < arryJsonArray.length(); j++) {
								JSONObject item = arryJsonArray.getJSONObject(j);

								// Only the first bio entry is used, and only if both name and
								// description are non-empty.
								if (j == 0 && !item.getString("name").equals("") && !item.getString("description").equals("")) {
									biobox.setVisibility(View.VISIBLE);

									bioname.setText(item.getString("name"));
									if (!item.getString("url").equals("")) {
										biourl.setText(item.getString("url"));

										biourl.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// The link comes from the TextView text at click
												// time.
												Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(biourl.getText().toString()));
												activity.startActivity(browserIntent);
											}
										});
									}
									biocontent.setText(Html.fromHtml(item.getString("description"), null, new ListTagHandler()));
									biocontent.setMovementMethod(LinkMovementMethod.getInstance());
									// Color.parseColor throws IllegalArgumentException on a
									// malformed colour, and the JSONException catch does not
									// handle it.
									int highlightColor = Color.parseColor(activity.colorAccent);
									biocontent.setLinkTextColor(highlightColor);
								}

							}
						}
					}

					// Config Listener Share
					activity.buttonShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This runs later, outside the outer try, so it needs its own
							// JSONException handling. It reads the captured entry c at click time.
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									// The scale-up animation from the button bounds needs API 16;
									// older devices start the chooser without options.
									Bundle opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
									Intent i = new Intent(Intent.ACTION_SEND);
									// The excerpt is capped at 120 with "..." appended.
									String smallExcerpt = MainFragment.getExcerpt(c.getString("texte"), 120, "...", activity.custom.GetPref("ua"));
									i.putExtra(Intent.EXTRA_SUBJECT, c.getString("titre"));
									i.putExtra(Intent.EXTRA_TEXT, c.getString("titre") + "\n\n" + smallExcerpt + "\n\n" + c.getString("permalink"));
									i.setType("text/plain");
									activity.startActivity(Intent.createChooser(i, activity.customStrings.getShareString()), opts);
								} else {
									Intent i = new Intent(Intent.ACTION_SEND);
									String smallExcerpt = MainFragment.getExcerpt(c.getString("texte"), 120, "...", activity.custom.GetPref("ua"));
									i.putExtra(Intent.EXTRA_SUBJECT, c.getString("titre"));
									i.putExtra(Intent.EXTRA_TEXT, c.getString("titre") + "\n\n" + smallExcerpt + "\n\n" + c.getString("permalink"));
									i.setType("text/plain");
									activity.startActivity(Intent.createChooser(i, activity.customStrings.getShareString()));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});


					if (c.getString("commentopen").equals("0")) {
						activity.isCommentOpen = false;
					}

					// The bubble shows when comments are open, or when they are closed but some
					// exist, and the "commentaire" pref is "1". Example: closed with count "3"
					// shows; closed with "0" hides.
					if ((c.getString("commentopen").equals("1") || (c.getString("commentopen").equals("0") && !c.getString("commentaire_count").equals("0")))
							&& activity.custom.GetPref("commentaire").equals("1")) {
						activity.bulleCommentaires = true;

						activity.commentaireCount.setText(c.getString("commentaire_count"));

						if (activity.commentaireCount.getText().equals("0")) {
							activity.commentaireCount.setVisibility(View.GONE);
						}

					} else {
						activity.commentaireCount.setVisibility(View.GONE);
						activity.ButtonSendFeedback.setVisibility(View.GONE);
					}

					final TextView titreFixe = (TextView) activity.findViewById(R.id.titre);
					final ImageView image = (ImageView) activity.findViewById(R.id.image);



					// Native TextView rendering is used only when the WebView is off and the text
					// is non-empty. Empty text falls through to the WebView branch.
					if (!activity.webviewEnabled && !c.getString("texte").equals("")) {
						URLImageParser p = new URLImageParser(texte, activity.json_activity.getApplicationContext());
						texte.setText(Html.fromHtml(c.getString("texte"), p, new ListTagHandler()));

						// The text is copied into a SpannableString so spans can be swapped. Each
						// QuoteSpan is replaced by a CustomQuoteSpan plus monospace over the same
						// range with the same flags.
						Spannable spans = new SpannableString(texte.getText());
						QuoteSpan[] quotes = spans.getSpans(0, spans.length(), QuoteSpan.class);

						for (QuoteSpan quote : quotes) {
							int start = spans.getSpanStart(quote);
							int end = spans.getSpanEnd(quote);
							int flags = spans.getSpanFlags(quote);
							String colorBack = "#FFFFFF";
							if (activity.custom.Read("NIGHTMODE") == 1) {
								colorBack = "#000000";
							}
							spans.removeSpan(quote);
							spans.setSpan(new CustomQuoteSpan(Color.parseColor(colorBack), Color.parseColor(activity.colorAccent)), start, end, flags);
							spans.setSpan(new TypefaceSpan("monospace"), start, end, flags);
						}
						texte.setText(activity.correctLinkPaths(spans));
						texte.setMovementMethod(LinkMovementMethod.getInstance());
						texte.setLinkTextColor(Color.parseColor(activity.colorAccent));
					} else {
						// From here webviewEnabled is true. That skips the ads below and leaves
						// hiding the progress bar to onProgressChanged.
						activity.webviewEnabled = true;

						Map<String, String> headers = new HashMap<>();
						// These headers go with this loadUrl request only.
						headers.put("X-WPAPPNINJA", "1");
						headers.put("X-WPAPPNINJA-NIGHT", activity.custom.Read("NIGHTMODE").toString());

						String url = c.getString("permalink");
						if (url.startsWith("http://cloud.appbuilder.example/me/"))
							headers.put("X-WPAPPNINJA-ID", Settings.Secure.getString(activity.json_activity.getContentResolver(), Settings.Secure.ANDROID_ID));
						WebView webView = (WebView) activity.findViewById(R.id.webview);
						webView.getSettings().setJavaScriptEnabled(true);

						webView.loadUrl(url, headers);

						webView.getSettings().setAppCachePath(activity.getApplicationContext().getCacheDir().getAbsolutePath());
						webView.getSettings().setAllowFileAccess(false);
						webView.getSettings().setAppCacheEnabled(true);
						webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

						if (!activity.isNetworkAvailable()) {
							// When offline, a cached copy is served even if stale.
							webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						}
						final ProgressBar finalProgBar = progBar;
						webView.setWebChromeClient(new WebChromeClient() {
							public void onProgressChanged(WebView view, int progress) {
								// Re-shows the bar when a new load starts after a previous one hid
								// it at 100.
								if (progress < 100 && finalProgBar.getVisibility() == ProgressBar.GONE) {
									finalProgBar.setVisibility(ProgressBar.VISIBLE);

								}
								if (progress == 100) {
									finalProgBar.setVisibility(ProgressBar.GONE);
								} else {
									finalProgBar.setProgress(progress);
								}

							}
						});
					}

					// Skips the title when it was already preloaded.
					if (!activity.titreLoaded) {
						titreFixe.setText(c.getString("titre"));
						titreFixe.setVisibility(View.VISIBLE);
					}

					activity.ilya.setText(c.getString("info"));
					final TextView author = (TextView) activity.findViewById(R.id.authorname);
					author.setText(c.getString("info_name"));
					final ImageView trombine = (ImageView) activity.findViewById(R.id.trombine);
					if (!c.getString("info_avatar").equals("") && !activity.custom.GetPref("show_avatar").equals("0")) {
						trombine.setVisibility(View.VISIBLE);
						new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImageRound(c.getString("info_avatar"), trombine);
					} else {
						trombine.setVisibility(View.GONE);
						// Padding values are raw pixels and apply only when no avatar is shown.
						activity.ilya.setPadding(34, 5, 20, 7);
						author.setPadding(34, 5, 20, 4);

						if (activity.custom.GetPref("show_avatar").equals("0")) {
							author.setVisibility(View.GONE);
						}

					}
					if (activity.custom.GetPref("show_date").equals("0")) {
						activity.ilya.setVisibility(View.GONE);
						View h1 = activity.findViewById(R.id.hide_me_no_date);
						View h2 = activity.findViewById(R.id.hide_me_no_date_b);
						h1.setVisibility(View.VISIBLE);
						h2.setVisibility(View.VISIBLE);
					} else {
						if (activity.custom.GetPref("show_avatar").equals("0"))
							activity.ilya.setText("   " + c.getString("info"));
					}
					// hide author box
					View v1 = activity.findViewById(R.id.hide_me_1);
					// The author box is hidden for pages, or when both date and avatar prefs are
					// "0". The block further down re-shows it for posts when either is "1".
					if (activity.isPage.equals("1") || (activity.custom.GetPref("show_date").equals("0") && activity.custom.GetPref("show_avatar").equals("0"))) {
						v1.setVisibility(View.GONE);
						activity.findViewById(R.id.hide_me_2).setVisibility(View.GONE);
						activity.findViewById(R.id.spacerauthor).setVisibility(View.GONE);
					}

					// image "normale"
					if (c.getString("image").equals("")) {
						activity.imgContainer.setVisibility(View.GONE);
						titreFixe.setPadding(activity.paddingDPI, activity.getStatusBarHeight() + 64, activity.paddingDPI, activity.bottomPaddingTitre);
						titreFixe.setBackgroundColor(Color.parseColor(activity.colorPrimaire));
						titreFixe.setTextColor(Color.WHITE);
						View superlaserfront = activity.findViewById(R.id.shadow_tool);
						superlaserfront.setVisibility(View.GONE);
						if (!activity.isPage.equals("1"))
							activity.findViewById(R.id.spacerauthor).setVisibility(View.VISIBLE);
					} else if (!activity.imageLoaded) {
						new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImage(c.getString("image"), image);
						activity.imgContainer.setVisibility(View.VISIBLE);
						activity.findViewById(R.id.hidden_wait_title).setVisibility(View.VISIBLE);

						titreFixe.setPadding(activity.paddingDPI, 48, activity.paddingDPI, 36);
						titreFixe.setBackgroundColor(Color.parseColor("#FFFFFF"));
						titreFixe.setTextColor(Color.parseColor("#000000"));

						if (activity.custom.Read("NIGHTMODE") == 1) {
							titreFixe.setBackgroundColor(Color.parseColor("#000000"));
							titreFixe.setTextColor(Color.parseColor("#FFFFFF"));
						}


						View superlaserfront = activity.findViewById(R.id.shadow_tool);
						superlaserfront.setVisibility(View.VISIBLE);
						activity.findViewById(R.id.spacerauthor).setVisibility(View.GONE);

					}
					if (!activity.isPage.equals("1")) {
						if (activity.custom.GetPref("show_date").equals("1") || activity.custom.GetPref("show_avatar").equals("1")) {
							View v2 = activity.findViewById(R.id.hide_me_1);
							v2.setVisibility(View.VISIBLE);
							activity.findViewById(R.id.hide_me_2).setVisibility(View.VISIBLE);
						}
					}

					if (activity.toolbar != null) {
						if (activity.isPage.equals("1")) {
							activity.titleToolbar = c.getString("titre");
						} else {
							activity.titleToolbar = c.getString("cat");
						}

						activity.titleToolbar = activity.custom.GetPref("app_name_");

						activity.savedCat = c.getString("cat");
						if (!activity.custom.GetPref("ua").equals("")) {
							ReadActivity.tracker.setScreenName(c.getString("titre"));
							ReadActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
						}
					}
					// Show Similar
					if (!c.getString("similaire").equals("")) {
						JSONObject simObject = new JSONObject(c.getString("similaire"));
						JSONArray arrySimJsonArray = simObject.getJSONArray("data");

						int j = 0;
						LinearLayout similaireLayout = (LinearLayout) activity.findViewById(R.id.similairebibox_list);

						// j is declared outside the loop so j > 0 afterwards means at least one
						// similar item was added.
						for (j = 0; j < arrySimJsonArray.length(); j++) {
							JSONObject itemSim = arrySimJsonArray.getJSONObject(j);
							int padd = 20;
							View view = null;
							// TYPE_DE_VUE 1 uses the compact layout with no bottom margin; the
							// other layout gets 20 px.
							if (activity.custom.Read("TYPE_DE_VUE") == 1) {
								view = activity.getLayoutInflater().inflate(R.layout.item_compact, null);
								padd = 0;
							} else {
								view = activity.getLayoutInflater().inflate(R.layout.item, null);
							}

							// Add the view before reading its layout params. Inflating with a null
							// root leaves them null, and addView supplies
							// LinearLayout.LayoutParams, which the cast on the next line needs.
							similaireLayout.addView(view);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
							params.setMargins(0, 0, 0, padd);
							view.setLayoutParams(params);

							TextView titre = (TextView) view.findViewById(R.id.titre);
							TextView texteSim = (TextView) view.findViewById(R.id.texte);
							final ImageView imageSim = (ImageView) view.findViewById(R.id.image);

							titre.setText(itemSim.getString("titre"));
							titre.setTag(itemSim.getString("image"));

							texteSim.setText(itemSim.getString("excerpt"));
							if (itemSim.getString("excerpt").equals("")) {
								ImageView p = (ImageView) view.findViewById(R.id.imageView);
								p.setVisibility(View.GONE);
							}

							// An image of "" or " " counts as missing.
							if (!itemSim.getString("image").equals("") && !itemSim.getString("image").equals(" ")) {
								new ImageLoader(activity.json_activity.getApplicationContext()).DisplayImage(itemSim.getString("image"), imageSim);
							} else {
								RelativeLayout noimg = (RelativeLayout) view.findViewById(R.id.no_image);
								noimg.setVisibility(View.GONE);
							}

							final ImageView onefav = (ImageView) view.findViewById(R.id.favorited);

							if (activity.custom.GetPref("show_favori").equals("0")) {
								onefav.setVisibility(View.GONE);
							}

							// FAVORIS is one string holding ids wrapped in "!", e.g. "!12!!40!".
							// Matching "!4!" therefore does not hit "!40!"; dropping the
							// delimiters would cause false matches.
							if (activity.custom.GetPref("FAVORIS").contains("!" + itemSim.getString("postID") + "!")) {
								onefav.setImageResource(R.drawable.fav_on);
							} else {
								onefav.setImageResource(R.drawable.starr);
							}

							onefav.setTag(itemSim.getString("postID"));
							onefav.setClickable(true);

							onefav.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The favourite state is checked against the tag at click
									// time, not captured at bind time.
									if (activity.custom.GetPref("FAVORIS").contains("!" + v.getTag() + "!")) {
										activity.custom.RemoveFav((String) v.getTag());
										((ImageView) v).setImageResource(R.drawable.starr);
									} else {
										activity.custom.AddFav((String) v.getTag());
										((ImageView) v).setImageResource(R.drawable.fav_on);


									}
								}
							});


							view.setTag(itemSim.getString("postID"));
							view.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = null;

									intent = new Intent(activity, ReadActivity.class);

									intent.putExtra("permalink", false);
									intent.putExtra("titrePreload", activity.titreCliked);
									intent.putExtra("uaString", "");
									intent.putExtra("idPost", v.getTag().toString());

									activity.startActivity(intent);

								}
							});

							// Dark theme inversion

							if (activity.custom.Read("NIGHTMODE") == 1) {
								ImageView p = (ImageView) view.findViewById(R.id.imageView);
								p.setColorFilter(Color.WHITE);
								onefav.setColorFilter(Color.WHITE);
							}

						}
						if (j > 0) {

							similaireLayout.setVisibility(View.VISIBLE);
							activity.similaireLayout = similaireLayout;

						}

					}

					activity.mainCatId = c.getString("catID");
					// The menu highlight is recomputed unless this post is the page used as home.
					// -100 means no item is highlighted, and a matching entry overwrites it with
					// its index k. Integer.parseInt throws NumberFormatException on a non-numeric
					// id, and the JSONException catch below does not handle it.
					if (!activity.custom.GetPref("pageAsHome").equals(activity.postID)) {
						activity.custom.Write("currentitem", -100);
						int[] menuIDS = activity.custom.ReadIntArray("MENU_ID");
						String[] menuTypes = activity.custom.ReadStringArray("MENU_TYPE");

						// Indexes menuTypes with the bounds of menuIDS, so both stored arrays must
						// have the same length.
						for (int k = 0; k < menuIDS.length; k++) {
							if (menuTypes[k].equals("cat") && !activity.mainCatId.equals("")) {// cat
								if (menuIDS[k] == Integer.parseInt(activity.mainCatId)) {
									activity.custom.Write("currentitem", k);
								}
							} else { // page
								if (menuTypes[k].equals("page")) {
									if (menuIDS[k] == Integer.parseInt(activity.postID)) {
										activity.custom.Write("currentitem", k);
									}
								}
							}
						}
						activity.clearMenuItem();
					}
					activity.mainCat = c.getString("cat");
					// EXCLUDE_CAT uses the same "!id!" format as FAVORIS.
					if (activity.custom.GetPref("EXCLUDE_CAT").contains("!" + activity.mainCatId + "!")) {
						activity.buttonSilent.setImageResource(R.drawable.stream_offg);
						activity.isMuted = true;
					} else {
						activity.buttonSilent.setImageResource(R.drawable.stream_ong);
						activity.isMuted = false;
					}

					if (activity.custom.GetPref("FAVORIS").contains("!" + activity.postID + "!")) {
						activity.buttonAddFavori.setImageResource(R.drawable.fav_on);
						activity.isFaved = true;

					} else {
						activity.buttonAddFavori.setImageResource(R.drawable.starr);
						activity.isFaved = false;

					}

					if (activity.toolbar != null)
						activity.toolbar.setSubtitle(c.getString("cat"));

					activity.SEOTitle = c.getString("titre");
					activity.permalink = c.getString("permalink");
					activity.WEB_URL = Uri.parse(c.getString("permalink"));
					activity.APP_URI = Uri.parse("android-app://" + activity.getPackageName() + "/http/" + c.getString("permalink").replace("http://", "").replace("https://", ""));

					// Connect the client before starting the app-indexing view action.
					activity.mClient.connect();

					Action viewAction = Action.newAction(Action.TYPE_VIEW, activity.SEOTitle, activity.WEB_URL, activity.APP_URI);
					AppIndex.AppIndexApi.start(activity.mClient, viewAction);

					// Both ad views are always created, but each is added only when its unit id is
					// non-empty and native rendering is in use.
					AdView adView1 = new AdView(activity.json_activity);
					AdView adView2 = new AdView(activity.json_activity);
					String adm_top = activity.custom.GetPref("admob_t");
					String adm_bottom = activity.custom.GetPref("admob_b");

					if (adm_top.equals("") == false || adm_bottom.equals("") == false) {

						if (!activity.webviewEnabled) {
							if (adm_top.equals("") == false) {
								adView1.setAdSize(AdSize.MEDIUM_RECTANGLE);
								adView1.setAdUnitId(adm_top);
								AdRequest request = new AdRequest.Builder().build();
								adView1.loadAd(request);
								activity.findViewById(R.id.adView_top).setVisibility(View.VISIBLE);
								LinearLayout barre = (LinearLayout) activity.findViewById(R.id.adView_top);
								barre.addView(adView1);
							}

							if (adm_bottom.equals("") == false) {
								adView2.setAdSize(AdSize.MEDIUM_RECTANGLE);
								adView2.setAdUnitId(adm_bottom);
								AdRequest request = new AdRequest.Builder().build();
								adView2.loadAd(request);
								activity.findViewById(R.id.adView_bottom).setVisibility(View.VISIBLE);
								LinearLayout barre = (LinearLayout) activity.findViewById(R.id.adView_bottom);
								barre.addView(adView2);
							}
						}
					}

					// DISPLAY
					if (!activity.webviewEnabled) {
						texte.setVisibility(View.VISIBLE);
						progBar.setVisibility(View.GONE);

					}

					final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.box_bouton.getLayoutParams();
					int base = params.bottomMargin;

					// The panel starts 200 px below and slides to 0 over 400 ms after a 200 ms
					// delay.
					activity.box_bouton.setTranslationY(200);
					activity.box_bouton.setVisibility(View.VISIBLE);

					// Counts the panel's visible buttons. 0 hides the panel; comments alone hide
					// imageButton and set the height to 250.
					int number = 0;

					if (activity.bulleCommentaires) {
						number += 1;
					}
					if (activity.custom.GetPref("show_share").equals("1")) {
						number += 1;
					}
					if (activity.isPage.equals("0") && activity.custom.GetPref("show_abonnement").equals("1")) {
						number += 1;
					}
					if (activity.isPage.equals("0") && activity.custom.GetPref("show_favori").equals("1")) {
						number += 1;
					}

					if (number == 0) {
						activity.box_bouton.setVisibility(View.GONE);
					}

					if (number == 1 && activity.bulleCommentaires) {
						activity.imageButton.setVisibility(View.GONE);
						ViewGroup.LayoutParams pparam = activity.box_bouton.getLayoutParams();
						pparam.height = 200 + 50;
						activity.box_bouton.setLayoutParams(pparam);
					}

					activity.box_bouton.animate().setDuration(400).setStartDelay(200).translationY(0).setInterpolator(new DecelerateInterpolator(1.f)).start();

					if (activity.bulleCommentaires) {
						activity.commentaireCount.setVisibility(View.VISIBLE);

						if (activity.commentaireCount.getText().equals("0")) {
							activity.commentaireCount.setVisibility(View.GONE);
						}

						activity.ButtonSendFeedback.setVisibility(View.VISIBLE);

					}

					// INVISIBLE keeps the space these buttons take, unlike GONE.
					activity.buttonAddFavori.setVisibility(View.INVISIBLE);
					activity.buttonShare.setVisibility(View.INVISIBLE);
					activity.buttonSilent.setVisibility(View.INVISIBLE);

					//RESET
					activity.resetMenu = activity.custom.Read("currentitem");
					activity.custom.Write("read" + activity.postID, 0);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
