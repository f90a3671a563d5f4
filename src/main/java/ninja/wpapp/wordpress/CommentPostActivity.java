/*
 * A comment form for a single post that sends the comment to the site's wp-comments-post.php
 * endpoint. onCreate applies a colour theme and a day or night style, reads the post ID from the
 * launching intent, and fills name, email and URL from earlier sends. The send menu item calls
 * sendFeedback, which validates the inputs, swaps the form for a progress bar and starts
 * SendComment. SendComment posts the form in the background, saves the sender's details once the
 * post succeeds, and then closes the screen or restores the form.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ninja.wpapp.shoppinglemanfr.R;

public class CommentPostActivity extends AppCompatActivity {

    /**
     * Theme colours as hex strings, set by the theme switch in onCreate; colorStatus is parsed
     * into the status bar colour there.
     */
    private String colorAccent, colorPrimaire, colorStatus;
    Custom custom;
    Toast superToast = null;
    EditText feedbackField = null;
    /**
     * The application context, set in sendFeedback before SendComment starts; SendComment only
     * saves details or reacts in onPostExecute while it is non-null.
     */
    Context superContext = null;
    /**
     * Replaced in onCreate by the intent's "ID" extra; it is both the comment_post_ID field and
     * the last segment of redirect_to.
     */
    String postID = "";

    /**
     * Reads the four fields, blanks any URL or email that fails its pattern, and sends only if
     * name, email, comment and post ID are all non-empty.
     */
    private void sendFeedback() {
        Context context = getApplicationContext();
        superContext = context;
        // The "mainUrl" preference is joined to the file name with no separator, so it must
        // already end with a slash.
        String feedbackUrl = custom.GetPref("mainUrl")+"wp-comments-post.php";

        // 9a/ we get values from input
        EditText messageText = (EditText) findViewById(R.id.EditTextName);
        String name = messageText.getText().toString();
        EditText messageText2 = (EditText) findViewById(R.id.EditTextEmail);
        String email = messageText2.getText().toString();
        EditText messageText3 = (EditText) findViewById(R.id.EditTextUrl);
        String url = messageText3.getText().toString();
        feedbackField = (EditText) findViewById(R.id.EditTextComment);
        String message = feedbackField.getText().toString();

        // check values

        if (!Patterns.WEB_URL.matcher(url).matches())
        {
            // An invalid URL is optional and is sent as empty. For example, "not a url" becomes ""
            // and the comment still goes out without it.
            url = "";
        }

        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            // An invalid email becomes "" and so fails the check below. For example, "bob@" shows
            // the check_input toast instead of sending.
            email = "";
        }

        if (!name.equals("") && !email.equals("") && !message.equals("") && !postID.equals("")) {
            ScrollView c = (ScrollView) findViewById(R.id.main_content);
            ProgressBar b = (ProgressBar) findViewById(R.id.superload);
            // The form is hidden behind the progress bar until onPostExecute either closes the
            // screen or shows the form again.
            c.setVisibility(View.GONE);
            b.setVisibility(View.VISIBLE);

            // 9b/ we warn the user
            String sending_feedback = getString(R.string.send_comment);
            int duration = Toast.LENGTH_SHORT;
            superToast = Toast.makeText(context, sending_feedback, duration);
            // This toast is kept in superToast so onPostExecute can cancel it before showing the
            // result.
            superToast.show();

            // 9c/ we asynctask for the send
            Custom custum = new Custom(this);

            // The argument order sets SendComment's params: 0 endpoint, 1 name, 2 email, 3
            // comment, 4 URL, 5 the "bee" preference used as a field prefix.
            new SendComment(this).execute(feedbackUrl, name, email, message, url, custum.GetPref("bee"));
        } else {
            int duration = Toast.LENGTH_SHORT;
            String feedback_empty = getString(R.string.check_input);
            Toast toaster = Toast.makeText(context, feedback_empty, duration);
            toaster.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Custom custumn = new Custom(this);

        // setTheme must run before setContentView, since the theme only applies to views inflated
        // after it.
        final String themeColor = custumn.GetPref("theme");
        // A NIGHTMODE value of 0 picks the day style in every case below; any other value picks
        // the night style.
        final int nightmod = new Custom(this).Read("NIGHTMODE");
        switch (themeColor) {
            case "black":
                this.colorAccent = "#000000";
                this.colorPrimaire = "#818286";
                this.colorStatus = "#4f5054";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Black);
                } else {
                    setTheme(R.style.AppTheme_night_Black);
                }
                break;
            case "grisrouge":
                this.colorAccent = "#ea5758";
                this.colorPrimaire = "#607D8B";
                this.colorStatus = "#2e4b59";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Grisrouge);
                } else {
                    setTheme(R.style.AppTheme_night_Grisrouge);
                }
                break;
            case "blueyellow":
                this.colorAccent = "#ffeb3b";
                this.colorPrimaire = "#2196f3";
                this.colorStatus = "#0064c1";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Blueyellow);
                } else {
                    setTheme(R.style.AppTheme_night_Blueyellow);
                }
                break;
            case "vert":
                this.colorAccent = "#A62A54";
                this.colorPrimaire = "#4CAF50";
                this.colorStatus = "#1a7d1e";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Vert);
                } else {
                    setTheme(R.style.AppTheme_night_Vert);
                }
                break;
            case "rouge":
                this.colorAccent = "#8BC34A";
                this.colorPrimaire = "#F44336";
                this.colorStatus = "#c21104";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Rouge);
                } else {
                    setTheme(R.style.AppTheme_night_Rouge);
                }
                break;
            case "redblack":
                this.colorAccent = "#000000";
                this.colorPrimaire = "#f44336";
                this.colorStatus = "#c21104";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Redblack);
                } else {
                    setTheme(R.style.AppTheme_night_Redblack);
                }
                break;
            case "lime":
                this.colorAccent = "#ff4081";
                this.colorPrimaire = "#cddc39";
                this.colorStatus = "#9baa07";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Lime);
                } else {
                    setTheme(R.style.AppTheme_night_Lime);
                }
                break;
            case "orangeblue":
                this.colorAccent = "#536dfe";
                this.colorPrimaire = "#ff9800";
                this.colorStatus = "#cd6600";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Orangeblue);
                } else {
                    setTheme(R.style.AppTheme_night_Orangeblue);
                }
                break;
            case "blue":
                this.colorAccent = "#FF5252";
                this.colorPrimaire = "#03A9F4";
                this.colorStatus = "#0077c2";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Blue);
                } else {
                    setTheme(R.style.AppTheme_night_Blue);
                }
                break;
            case "premium":
                // The premium colours come from string resources rather than literals, but they
                // still need to be strings that Color.parseColor accepts.
                this.colorAccent = getString(R.string.premium_secondary);
                this.colorPrimaire = getString(R.string.premium_primary);
                this.colorStatus = getString(R.string.premium_status);
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy_Premium);
                } else {
                    setTheme(R.style.AppTheme_night_Premium);
                }
                break;
            // An unknown or empty theme name falls back to the default day or night style.
            default:
                this.colorAccent = "#0099ff";
                this.colorPrimaire = "#03A9F4";
                this.colorStatus = "#333333";
                if (nightmod == 0) {
                    setTheme(R.style.AppTheme_dayy);
                } else {
                    setTheme(R.style.AppTheme_night);
                }
                break;
        }

        setContentView(R.layout.comment_post);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Drawing the system bar background and clearing translucency are needed for
            // setStatusBarColor to take effect on Lollipop and later.
            getWindow().setStatusBarColor(Color.parseColor(colorStatus));
        }

        custom = new Custom(this);

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            // Forces the toolbar background fully opaque; onResume does the same each time the
            // screen returns.
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.commenter_article));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        Intent recup = getIntent();
        // This is null if the extra is missing.
        postID = recup.getStringExtra("ID");


        // The same preferences file that SendComment writes after a successful send, so these
        // fields show the last details sent.
        SharedPreferences settings = getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String cAuthor = settings.getString("comment_author","");
        String cEmail = settings.getString("comment_email","");
        String cUrl = settings.getString("comment_url","");

        ((EditText) findViewById(R.id.EditTextName)).setText(cAuthor, TextView.BufferType.EDITABLE);
        ((EditText) findViewById(R.id.EditTextEmail)).setText(cEmail,TextView.BufferType.EDITABLE);
        ((EditText) findViewById(R.id.EditTextUrl)).setText(cUrl, TextView.BufferType.EDITABLE);

        // With name and email already known, focus goes straight to the comment box.
        if (!cAuthor.equals("") && !cEmail.equals("")) {
            ((EditText) findViewById(R.id.EditTextComment)).requestFocus();
        }

        String UA = new Custom(this).GetPref("ua");

        // Analytics only starts when a tracking ID is configured; an empty "ua" preference skips
        // it.
        if (!UA.equals("")) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Hits are queued locally and dispatched every 1800 seconds.
            analytics.setLocalDispatchPeriod(1800);

            Tracker tracker = analytics.newTracker(UA);
            tracker.enableExceptionReporting(true);

            tracker.setScreenName(getString(R.string.commenter_article));

            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        // Tints the first menu item's icon white; this relies on menu_post having at least one
        // item with an icon.
        menu.getItem(0).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Up closes the screen with no transition animation, and
        // send starts the validated send.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.send:
                sendFeedback();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getBackground().setAlpha(255);
        }
    }

/**
 * A static nested task that reaches the form and its state only through the activity reference it
 * is given.
 */
static class SendComment extends AsyncTask<String, Void, Boolean> {
    final CommentPostActivity activity;

    SendComment(CommentPostActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Posts the form as a URL-encoded body and returns true only if writing the body and opening
     * the response both complete without any exception.
     */
    protected Boolean doInBackground(String[] params) {
        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            // This static setter changes the redirect default for all HttpURLConnection instances
            // in the process, not only this one.
            HttpURLConnection.setFollowRedirects(true);
            // Times out after 15 s when connecting and 10 s when waiting for data; a timeout
            // throws and the send counts as failed.
            conn.setReadTimeout(10000);
            conn.setRequestProperty("X-Posted-With", "WPAPPNINJA");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 5.1.1; Android Lolipop Build/XXXXX) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // For example, postID "42" gives redirect_to = mainUrl + api_url_comment + "42/".
            // comment_parent "0" posts the comment at top level rather than as a reply.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("redirect_to", this.activity.custom.GetPref("mainUrl") + this.activity.getString(R.string.api_url_comment) + this.activity.postID + "/")
                    .appendQueryParameter("author", params[1])
                    .appendQueryParameter("email", params[2])
                    .appendQueryParameter("comment_post_ID", this.activity.postID)
                    .appendQueryParameter("comment_parent", "0")
                    .appendQueryParameter("WPAPPNINJA", "1")
                    .appendQueryParameter("url", params[4]);

            // with a field prefix set, the comment goes in the prefixed field and the plain one stays empty
            if (!params[5].equals("")) {
                builder.appendQueryParameter("comment", "");
                builder.appendQueryParameter(params[5] + "-comment", params[3]);
            } else {
                builder.appendQueryParameter("comment", params[3]);
            }

            // Uri.Builder percent-encodes each name and value, so the encoded query can serve as
            // the POST body as it is.
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply lands in the
            // catch and returns false.
            conn.getInputStream().close();
            conn.disconnect();

            // Details are saved only after the server has answered, so a failed send never
            // overwrites what onCreate pre-fills.
            if (this.activity.superContext != null) {
                SharedPreferences.Editor settings = this.activity.superContext.getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                settings.putString("comment_author", params[1]);
                settings.putString("comment_email", params[2]);
                settings.putString("comment_url", params[4]);
                // apply writes the preferences asynchronously, which keeps disk work out of the
                // task's success path.
                settings.apply();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs on the UI thread. On success it clears the comment and closes the screen; on failure it
     * shows the form again so the user can retry without retyping.
     */
    protected void onPostExecute(Boolean sent) {
        if (this.activity.superContext != null) {
            if (sent) {
                this.activity.feedbackField.setText("", TextView.BufferType.EDITABLE);
                Toast toaster = Toast.makeText(this.activity.superContext, this.activity.getString(R.string.comment_sent), Toast.LENGTH_SHORT);
                // Cancels the "sending" toast so it does not queue ahead of the result message.
                if (this.activity.superToast != null) {
                    this.activity.superToast.cancel();
                }
                toaster.show();
                this.activity.finish();
                this.activity.overridePendingTransition(0, 0);
            } else {
                Toast toaster2 = Toast.makeText(this.activity.superContext, this.activity.getString(R.string.oups_send_fail), Toast.LENGTH_SHORT);
                if (this.activity.superToast != null) {
                    this.activity.superToast.cancel();
                }
                ScrollView ee = (ScrollView) this.activity.findViewById(R.id.main_content);
                ProgressBar b = (ProgressBar) this.activity.findViewById(R.id.superload);
                // Reverses the swap made in sendFeedback so the form is usable again.
                ee.setVisibility(View.VISIBLE);
                b.setVisibility(View.GONE);
                toaster2.show();
            }
        }
    }

}

}
