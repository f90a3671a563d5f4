package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;
import java.util.Locale;

import ninja.wpapp.shoppinglemanfr.R;

public class StartActivity extends AppCompatActivity {

    String url = "";
    String titleIsDefined = "";
    InterstitialAd mInterstitialAd;
    Activity json_activity;
    String version;
    Custom custom;

    static int[] addElement(int[] a, int e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    static String[] addElementString(String[] a, String e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    final boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    final String getLocale() {
        Configuration config = json_activity.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        return sysLocale.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        super.onCreate(savedInstanceState);
        custom = new Custom(this);

        // LANGUE SYSTEME
        if (!custom.GetPref("force_locale").equals("")) {
            String locale = custom.GetPref("force_locale");
            Locale locale_ = new Locale(locale);
            Locale.setDefault(locale_);
            Configuration config = new Configuration();
            config.locale = locale_;
            getBaseContext().getResources().updateConfiguration(config, null);
        }

        // SITE
        String sitePackageUrl = getString(R.string.site);
        String sitePrefUrl = custom.GetPref("mainUrl");

        if (custom.GetPref("app_name_").equals("")) {
            custom.SavePref("app_name_", getString(R.string.app_name));
        }

        Intent intent = getIntent();
        boolean doload = true;

        // Without a built-in site and without a page to open, only load once a site was chosen
        if (getString(R.string.site).equals("") && intent.getIntExtra("PAGE_ID", -9999) == -9999) {
            doload = intent.getBooleanExtra("load", false);
        }

        if (sitePrefUrl.equals("") || !doload) {

            custom.SavePref("app_name_", getString(R.string.app_name));

            if (sitePackageUrl.equals("")) {

                if (intent.getStringExtra("baseurl") != null) {

                    String newUrl = intent.getStringExtra("baseurl");
                    String newName = intent.getStringExtra("appname");

                    if (!newName.equals("")) {custom.SavePref("app_name_", newName);}

                    if (newUrl.length() > 0 && newUrl.charAt(newUrl.length() - 1) != '/') {
                        newUrl += "/";
                    }
                    custom.SavePref("mainUrl", newUrl);
                    custom.SavePref("mainUrl_visuel", newUrl);
                    Intent intent2 = this.getIntent();
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.putExtra("load", true);
                    finish();
                    startActivity(intent2);

                } else {

                    final EditText text;

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.entersite));

                    // Set an EditText view to get user input
                    text = new EditText(this);

                    text.setText(custom.GetPref("mainUrl_visuel"));
                    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

                    alert.setView(text);

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String newUrl = text.getText().toString();
                            if (newUrl.length() > 0 && newUrl.charAt(newUrl.length() - 1) != '/') {
                                newUrl += "/";
                            }
                            custom.SavePref("mainUrl", newUrl);
                            custom.SavePref("mainUrl_visuel", newUrl);
                            Intent intent = getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("load", true);
                            finish();
                            startActivity(intent);
                        }
                    });
                    alert.show();
                    doload =false;
                }
            } else {
                custom.SavePref("mainUrl", getString(R.string.site));
            }
        }

        json_activity = this;

        // LOAD
        if (doload) {

            // LANGUE PREFERENCE
            if (!custom.GetPref("force_locale").equals(""))  {
                String locale = custom.GetPref("force_locale");
                Locale locale_ = new Locale(locale);
                Locale.setDefault(locale_);
                Configuration config = new Configuration();
                config.locale = locale_;
                getBaseContext().getResources().updateConfiguration(config, null);
            }

            // DESIGN
            String couleur_a = "";

            Integer night = custom.Read("NIGHTMODE");

            String theme = custom.GetPref("theme");
            switch (theme) {
                case "black":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Black);
                        couleur_a = "#818286";
                    } else {
                        setTheme(R.style.AppTheme_night_Black);
                        couleur_a = "#818286";
                    }
                    break;
                case "vert":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Vert);
                        couleur_a = "#4CAF50";
                    } else {
                        setTheme(R.style.AppTheme_night_Vert);
                        couleur_a = "#4CAF50";
                    }
                    break;
                case "rouge":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Rouge);
                        couleur_a = "#F44336";
                    } else {
                        setTheme(R.style.AppTheme_night_Rouge);
                        couleur_a = "#F44336";
                    }
                    break;
                case "redblack":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Redblack);
                        couleur_a = "#f44336";
                    } else {
                        setTheme(R.style.AppTheme_night_Redblack);
                        couleur_a = "#f44336";
                    }
                    break;
                case "orangeblue":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Orangeblue);
                        couleur_a = "#ff9800";
                    } else {
                        setTheme(R.style.AppTheme_night_Orangeblue);
                        couleur_a = "#ff9800";
                    }
                    break;
                case "grisrouge":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Grisrouge);
                        couleur_a = "#607D8B";
                    } else {
                        setTheme(R.style.AppTheme_night_Grisrouge);
                        couleur_a = "#607D8B";
                    }
                    break;
                case "blueyellow":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Blueyellow);
                        couleur_a = "#2196f3";
                    } else {
                        setTheme(R.style.AppTheme_night_Blueyellow);
                        couleur_a = "#2196f3";
                    }
                    break;
                case "lime":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Lime);
                        couleur_a = "#cddc39";
                    } else {
                        setTheme(R.style.AppTheme_night_Lime);
                        couleur_a = "#cddc39";
                    }
                    break;
                case "blue":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Blue);
                        couleur_a = "#03A9F4";
                    } else {
                        setTheme(R.style.AppTheme_night_Blue);
                        couleur_a = "#03A9F4";
                    }
                    break;
                case "premium":
                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy_Premium);
                    } else {
                        setTheme(R.style.AppTheme_night_Premium);
                    }
                    couleur_a  = getString(R.string.premium_primary);
                    break;
                default:

                    if (night == 0) {
                        setTheme(R.style.AppTheme_dayy);
                        couleur_a = "#ffffff";
                    } else {
                        setTheme(R.style.AppTheme_night);
                        couleur_a = "#ffffff";
                    }

                    break;
            }

            boolean isbyPage = false;

            mInterstitialAd = new InterstitialAd(this);

            // ID CATEGORIE

            intent = getIntent();
            int currentitem = intent.getIntExtra("PAGE_ID", 0);

            if (currentitem == 0) {
                isbyPage = true;
            }

            custom.Write("currentitem", currentitem);

            if (currentitem == -2) {

                url = custom.GetPref("mainUrl") + getString(R.string.api_url_custom) + "!00000!" + custom.GetPref("EXCLUDE_CAT") + "/";
                titleIsDefined = getString(R.string.recent);
            } else if (currentitem == -1) {

                url = custom.GetPref("mainUrl") + getString(R.string.api_url_fav) + custom.GetPref("FAVORIS") + "/";
                titleIsDefined = getString(R.string.favorites);
            } else if (currentitem == 0) {

                custom.Write("currentitem", -99);
                url = custom.GetPref("mainUrl") + getString(R.string.api_url_recent) + "/";
                titleIsDefined = getString(R.string.arecent);
            } else {

                url = custom.GetPref("mainUrl") + getString(R.string.api_url_bycat) + currentitem + "/";

                String[] MENU_TITLE = custom.ReadStringArray("MENU_TITLE");
                String[] MENU_TYPE = custom.ReadStringArray("MENU_TYPE");
                int[] MENU_ID = custom.ReadIntArray("MENU_ID");

                for (int menuID = 0; menuID <  MENU_ID.length; menuID++) {
                    if ((MENU_ID[menuID]==currentitem) && (MENU_TYPE[menuID].equals("cat")))  {
                        titleIsDefined = MENU_TITLE[menuID];
                        custom.Write("currentitem", menuID);
                    }
                }
            }

            // VERSION

            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            version = (packageInfo != null) ? packageInfo.versionName : null;
            Integer versionIsDefined = custom.ReadTest("MENU_TITLE");

            if (((versionIsDefined >= 1) && (custom.GetPref("version").equals(version))) || (intent.getIntExtra("PAGE_ID", -999) != -999) ) {

                if ((!custom.GetPref("pageAsHome").equals(""))  && (isbyPage)) {
                    Intent intent2;

                    if (custom.GetPref("pageAsHome").contains("cat_")) {

                        url = custom.GetPref("mainUrl") + getString(R.string.api_url_bycat) + custom.GetPref("pageAsHome").replace("cat_","") + "/";
                        titleIsDefined = custom.GetPref("pageashometitle");

                        intent2 = new Intent(StartActivity.this, ListActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("url", url);
                        intent2.putExtra("thisisthetitle", titleIsDefined);
                    } else{
                        intent2 = new Intent(StartActivity.this, ReadActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("preloadTitre", custom.GetPref("pageashometitle"));
                        intent2.putExtra("ID", custom.GetPref("pageAsHome"));
                        intent2.putExtra("isPage", "1");
                    }
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent2);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent2 = new Intent(StartActivity.this, ListActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("url", url);
                    intent2.putExtra("thisisthetitle", titleIsDefined);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent2);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {

                setContentView(R.layout.start);
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainbackground);

                if (rl!=null) {
                    rl.setBackgroundColor(Color.parseColor(couleur_a));
                }

                String urlConfig = custom.GetPref("mainUrl") + getString(R.string.api_url_category);
                String urlConfigTest = urlConfig.replace("://", "_").replace(".", "_").replace("/", "_").replace("_bycat_0","_recent");
                custom.ResetCache(urlConfigTest);

                new LoadData(StartActivity.this).execute(custom.GetPref("mainUrl") + getString(R.string.api_url_category));
            }

        }
    }
}
