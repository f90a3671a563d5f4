package ninja.wpapp.wordpress;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.util.Locale;

import ninja.wpapp.shoppinglemanfr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadData extends AsyncTask<String, Void, JSONObject> {

    final StartActivity activity;

    public LoadData(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONParser jParser = new JSONParser(activity.json_activity);
        return jParser.getJSONFromUrl(params[0]);
    }

    @Override
    protected void onPostExecute(JSONObject json) {

        String feat_form = "";
        String feat_form_title = "";
        String feat_form_icon = "";
        String feat_form_type = "";

        String[] MENU_TITLE = new String[0];
        String[] MENU_LINK_FINAL = new String[0];
        String[] MENU_TYPE = new String[0];
        int[] MENU_ICON = new int[0];
        int[] MENU_ID = new int[0];
        String[] SUBSCRIBE_NAME = new String[0];
        int[] SUBSCRIBE_ID = new int[0];

        if (json != null) {
            int menuID;

            // CONFIG / SUBSCRIBE / MENU //////////////////////

            try {
                JSONArray configs = json.getJSONArray("config");

                for(int i = 0; i < configs.length(); i++){
                    JSONObject c = configs.getJSONObject(i);

                    // TYPE D'AFFICHAGE
                    if (activity.custom.GetPref("type_de_vue").equals("")) {
                        activity.custom.SavePref("type_de_vue","1");
                        if (c.getString("list_default_size").equals("big")) {
                            activity.custom.Write("TYPE_DE_VUE", 0);
                        } else {
                            activity.custom.Write("TYPE_DE_VUE", 1);
                        }
                    }

                    // WEBVIEW
                    if (c.getString("webview").equals("1")) {
                        activity.custom.Write("webview", 1);
                    } else {
                        activity.custom.Write("webview", 0);
                    }

                    // RATE

                    activity.custom.SavePref("titrerate", c.getString("rating_title"));
                    activity.custom.SavePref("texterate", c.getString("rating_texte"));
                    activity.custom.SavePref("seuilrate", c.getString("rating_seuil"));

                    // ACCUEIL

                    if (c.getString("home_page").equals("false")) {activity.custom.SavePref("pageAsHome", "");} else {
                        activity.custom.SavePref("pageAsHome", c.getString("home_page"));
                    }
                    activity.custom.SavePref("pageashometitle", c.getString("home_title"));
                    activity.custom.SavePref("pageashomeicon", c.getString("home_icon"));

                    // TIERS

                    activity.custom.SavePref("bee", c.getString("spambee"));

                    activity.custom.SavePref("projectid", c.getString("third_party_push"));

                    if (activity.getString(R.string.site).equals("")) {
                        activity.custom.SavePref("ua", "UA-00000000-0");
                    } else {
                        activity.custom.SavePref("ua", c.getString("third_party_analytics"));}

                    activity.custom.SavePref("admob_t", c.getString("third_party_admob_top"));
                    activity.custom.SavePref("admob_b", c.getString("third_party_admob_bottom"));
                    activity.custom.SavePref("admob_splash", c.getString("third_party_admob_splash"));
                    activity.custom.SavePref("admob_float", c.getString("third_party_admob_float"));
                    activity.custom.SavePref("adbuddiz", c.getString("third_party_adbuddiz"));

                    // OPTIONS

                    activity.custom.SavePref("similaire", c.getString("show_similar"));
                    activity.custom.SavePref("bio", c.getString("show_bio"));
                    activity.custom.SavePref("share", c.getString("show_share"));
                    activity.custom.SavePref("show_search", c.getString("show_search"));
                    activity.custom.SavePref("show_share", c.getString("show_share"));
                    activity.custom.SavePref("show_abonnement", c.getString("show_abonnement"));
                    activity.custom.SavePref("show_favori", c.getString("show_favori"));
                    activity.custom.SavePref("commentaire", c.getString("show_comments"));
                    activity.custom.SavePref("show_browser", c.getString("show_browser"));
                    activity.custom.SavePref("show_avatar", c.getString("show_avatar"));
                    activity.custom.SavePref("show_date", c.getString("show_date"));
                    activity.custom.SavePref("bienvenue", c.getString("page_welcome"));
                    activity.custom.SavePref("mentions", c.getString("page_about"));

                    if ((activity.custom.Read("maxID").equals(1)) && (!c.getString("maxID").equals(""))) {
                        activity.custom.Write("maxID", Integer.parseInt(c.getString("maxID")));
                    }

                    if (c.getString("theme").equals("")) {
                        activity.custom.SavePref("theme", "blue");
                    } else {
                        activity.custom.SavePref("theme", c.getString("theme"));
                    }

                    activity.custom.SavePref("version", activity.version);

                    // LANGUE
                    if (c.optString("force_locale") != null) {
                        if ((c.getString("force_locale").equals("en")) || (c.getString("force_locale").equals("fr"))) {
                            activity.custom.SavePref("force_locale", c.getString("force_locale"));

                            // LANGUE SYSTEME
                            if (!activity.custom.GetPref("force_locale").equals("")) {
                                String locale = activity.custom.GetPref("force_locale");
                                Locale locale_ = new Locale(locale);
                                Locale.setDefault(locale_);
                                Configuration config = new Configuration();
                                config.locale = locale_;
                                activity.getBaseContext().getResources().updateConfiguration(config, null);
                            }
                        }
                    }

                }
                // SUBSCRIBE ////

                if (json.getJSONArray("subscribe") != null) {
                    JSONArray subscribe = json.getJSONArray("subscribe");

                    for (menuID = 0; menuID < subscribe.length(); menuID++) {
                        JSONObject m = subscribe.getJSONObject(menuID);

                        if (m.getString("id").equals("")) {
                            SUBSCRIBE_ID = StartActivity.addElement(SUBSCRIBE_ID, 0);
                        } else {
                            SUBSCRIBE_ID = StartActivity.addElement(SUBSCRIBE_ID, Integer.parseInt(m.getString("id")));
                        }

                        SUBSCRIBE_NAME = StartActivity.addElementString(SUBSCRIBE_NAME, m.getString("name"));

                    }
                }

                // MENU ////

                JSONArray menu = json.getJSONArray("menu");

                for (menuID = 0; menuID < menu.length(); menuID++) {
                    JSONObject m = menu.getJSONObject(menuID);
                    String uri = m.getString("icon");

                    int imageResource = activity.json_activity.getResources().getIdentifier(uri, "drawable",  activity.json_activity.getPackageName());

                    if (m.getString("feat").equals("1")) {
                        feat_form = m.getString("id");
                        feat_form_title = m.getString("name");
                        feat_form_icon = m.getString("icon");
                        feat_form_type = m.getString("type");

                        activity.custom.SavePref("feat_form", feat_form);
                        activity.custom.SavePref("feat_form_title", feat_form_title);
                        activity.custom.SavePref("feat_form_icon", feat_form_icon);
                        activity.custom.SavePref("feat_form_type", feat_form_type);

                    }

                    MENU_TITLE = StartActivity.addElementString(MENU_TITLE, m.getString("name"));
                    MENU_ICON =  StartActivity.addElement(MENU_ICON, imageResource);

                    if ((m.getString("id").equals("")) || (m.getString("type").equals("link"))) {
                        MENU_ID =  StartActivity.addElement(MENU_ID, 0);
                    } else {
                        MENU_ID =  StartActivity.addElement(MENU_ID, Integer.parseInt( m.getString("id")) );
                    }

                    MENU_TYPE = StartActivity.addElementString(MENU_TYPE, m.getString("type"));
                    MENU_LINK_FINAL = StartActivity.addElementString(MENU_LINK_FINAL, m.getString("id"));

                }

                // PUSH ////

                if (activity.checkPlayServices()) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    String project_ids = activity.custom.GetPref("projectid");

                    if ((!project_ids.equals("")) && (activity.custom.Read("pushenabled") == 1)) {
                        RegisterApp ra = new RegisterApp(activity.custom.GetPref("mainUrl")+activity.getString(R.string.api_url_register), project_ids, activity.getApplicationContext(), gcm, true);
                        ra.execute();

                    }
                }

                // SAVE FINAL

                activity.custom.WriteStringArray("MENU_TITLE", MENU_TITLE);
                activity.custom.WriteIntArray("MENU_ICON", MENU_ICON);
                activity.custom.WriteIntArray("MENU_ID", MENU_ID);
                activity.custom.WriteStringArray("MENU_TYPE", MENU_TYPE);
                activity.custom.WriteStringArray("MENU_LINK", MENU_LINK_FINAL);
                activity.custom.WriteStringArray("SUBSCRIBE_NAME", SUBSCRIBE_NAME);
                activity.custom.WriteIntArray("SUBSCRIBE_ID", SUBSCRIBE_ID);

                Intent intent2 = null;

                if (!activity.custom.GetPref("pageAsHome").equals("")) {
                    if (activity.custom.GetPref("pageAsHome").contains("cat_")) {
                        activity.url = activity.custom.GetPref("mainUrl") + activity.getString(R.string.api_url_bycat) + activity.custom.GetPref("pageAsHome").replace("cat_","") + "/";
                        activity.titleIsDefined = activity.custom.GetPref("pageashometitle");

                        intent2 = new Intent(activity, ListActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("url", activity.url);
                        intent2.putExtra("thisisthetitle", activity.titleIsDefined);
                    } else {
                        intent2 = new Intent(activity, ReadActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("preloadTitre", activity.custom.GetPref("pageashometitle"));
                        intent2.putExtra("ID", activity.custom.GetPref("pageAsHome"));
                        intent2.putExtra("isPage", "1");
                    }

                } else {
                    activity.titleIsDefined = activity.getString(R.string.arecent);
                    intent2 = new Intent(activity, ListActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("url", activity.url);
                    intent2.putExtra("thisisthetitle", activity.titleIsDefined);
                }
                final Intent intent = intent2;

                Boolean adbed = false;
                // ADBUDDIZ
                if (!activity.custom.GetPref("adbuddiz").equals("")) {
                    adbed = true;
                    AdBuddiz.setPublisherKey(activity.custom.GetPref("adbuddiz"));
                    AdBuddiz.setDelegate(new AdBuddizDelegate() {
                        @Override
                        public void didCacheAd() {
                        }

                        @Override
                        public void didShowAd() {
                        }

                        @Override
                        public void didFailToShowAd(AdBuddizError error) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void didClick() {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void didHideAd() {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });

                    AdBuddiz.cacheAds(activity.json_activity); // this = current Activity
                    AdBuddiz.showAd(activity.json_activity); // this = current Activity
                }

                if (!activity.custom.GetPref("admob_splash").equals("")) {
                    adbed = true;
                    activity.mInterstitialAd.setAdUnitId(activity.custom.GetPref("admob_splash"));

                    activity.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            if (activity.mInterstitialAd.isLoaded()) {
                                activity.mInterstitialAd.show();
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.startActivity(intent);
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAdClosed() {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    activity.mInterstitialAd.loadAd(adRequest);
                }

                if (!adbed) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (activity.getString(R.string.site).equals("")) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
                String url = "https://docs.example/mode-emploi/";
                if (!activity.getLocale().contains("fr")) {
                    url = "https://docs.example/en/manual/";
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }

            TextView nowp = (TextView) activity.findViewById(R.id.noWP);
            if (nowp!=null) {nowp.setVisibility(View.VISIBLE);}

            ProgressBar pb = (ProgressBar) activity.findViewById(R.id.superload);
            if (pb!=null) {pb.setVisibility(View.GONE);}

            ImageView iw = (ImageView) activity.findViewById(R.id.iswhite);
            if (iw!=null) {iw.setVisibility(View.GONE);}

            Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.load_not_possible),Toast.LENGTH_LONG).show();
        }
    }
}
