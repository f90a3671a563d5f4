/*
 * Dispatches an incoming link URI when online: it closes itself without animation and forwards the
 * URI to StartActivity for the site root, FormActivity for image links, or ReadActivity for any
 * other page. When offline it shows a toast and closes without forwarding.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import ninja.wpapp.shoppinglemanfr.R;

public class SEOActivity extends AppCompatActivity {

    /**
     * True only when an active network exists and is connected or connecting; a missing network
     * gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seo);
        if (isOnline()) {
            // This screen finishes before the target starts, so it does not stay in the back
            // stack; the zero transition hides its exit animation.
            finish();
            overridePendingTransition(0, 0);
            Uri data = getIntent().getData();
            // Last four characters of the URI, for example "jpeg" for ".../photo.jpeg", which is
            // why that extension is matched without a dot.
            String last = data.toString().substring(data.toString().length() - 4);
            // The site root (mainUrl, the built-in or the chosen site) matches with or without a
            // trailing slash.
            String site = new Custom(this).GetPref("mainUrl");
            if (data.toString().equals(site) || (data.toString() + "/").equals(site)) {
                Intent intent = new Intent(this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PAGE_ID", 0);
                startActivity(intent);
            } else {
                if (last.equals(".png") || last.equals(".jpg") || last.equals("jpeg") || last.equals(".gif") || last.equals(".bmp")) {
                    Intent intent = new Intent(this, FormActivity.class);
                    intent.putExtra("permalink", data.toString());
                    startActivity(intent);
                } else {
                    // The permalink is encoded into an ID with slashes and colons replaced by markers
                    Intent intent = new Intent(this, ReadActivity.class);
                    intent.putExtra("ID", data.toString().replaceAll("/", "__sla_sh__").replaceAll(":", "__dot__").replaceAll("__sla_sh____sla_sh____sla_sh__", "__sla_sh____sla_sh__"));
                    intent.putExtra("isSEO", "1");
                    // The raw URI is also passed unchanged beside the encoded ID.
                    intent.putExtra("completePerma", data.toString());
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
