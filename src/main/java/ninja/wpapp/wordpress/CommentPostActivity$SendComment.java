package ninja.wpapp.wordpress;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ninja.wpapp.shoppinglemanfr.R;

class CommentPostActivity$SendComment extends AsyncTask<String, Void, Boolean> {
    final CommentPostActivity activity;

    CommentPostActivity$SendComment(CommentPostActivity activity) {
        super();
        this.activity = activity;
    }

    protected Boolean doInBackground(String[] params) {
        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            // This static call changes the default for every HttpURLConnection created afterwards
            // in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            // The read timeout is 10 s and the connect timeout is 15 s.
            conn.setReadTimeout(10000);
            conn.setRequestProperty("X-Posted-With", "WPAPPNINJA");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 5.1.1; Android Lolipop Build/XXXXX) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Uri.Builder percent-encodes each value. getEncodedQuery returns the form body
            // without a leading "?".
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

            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            // Reading the response makes the request complete. HttpURLConnection throws here on a
            // 4xx or 5xx status, which ends up as a failure.
            conn.getInputStream().close();
            conn.disconnect();

            // The fields are stored only after a successful post, so onCreate can prefill them
            // next time.
            if (this.activity.superContext != null) {
                SharedPreferences.Editor settings = this.activity.superContext.getSharedPreferences(StartActivity.class.getSimpleName(), 0).edit();
                settings.putString("comment_author", params[1]);
                settings.putString("comment_email", params[2]);
                settings.putString("comment_url", params[4]);
                settings.apply();
            }

        } catch (Throwable e) {
            // Any error, including network failures and HTTP error statuses, reports false.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected void onPostExecute(Boolean e) {
        if (this.activity.superContext != null) {
            if (e) {
                this.activity.feedbackField.setText("", TextView.BufferType.EDITABLE);
                Toast toaster = Toast.makeText(this.activity.superContext, this.activity.getString(R.string.comment_sent), Toast.LENGTH_SHORT);
                if (this.activity.superToast != null) {
                    this.activity.superToast.cancel();
                }
                toaster.show();
                // On success the comment is cleared, the "sending" toast is cancelled, and the
                // screen closes without animation.
                this.activity.finish();
                this.activity.overridePendingTransition(0, 0);
            } else {
                Toast toaster2 = Toast.makeText(this.activity.superContext, this.activity.getString(R.string.oups_send_fail), Toast.LENGTH_SHORT);
                if (this.activity.superToast != null) {
                    this.activity.superToast.cancel();
                }
                // On failure the form comes back with the text kept, so the user can retry.
                ScrollView ee = (ScrollView) this.activity.findViewById(R.id.main_content);
                ProgressBar b = (ProgressBar) this.activity.findViewById(R.id.superload);
                ee.setVisibility(View.VISIBLE);
                b.setVisibility(View.GONE);
                toaster2.show();
            }
        }
    }

}
