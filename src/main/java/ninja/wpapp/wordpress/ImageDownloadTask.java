package ninja.wpapp.wordpress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {
    final boolean[] isSmiley;
    final URLDrawable urlDrawable;
    final URLImageParser parser;

    ImageDownloadTask(URLImageParser urlImageParser, boolean[] zArr, URLDrawable uRLDrawable) {
        this.parser = urlImageParser;
        this.isSmiley = zArr;
        this.urlDrawable = uRLDrawable;
    }

    private Bitmap decodeFile(File file) {
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            int i2 = options.outWidth;
            int i3 = options.outHeight;
            int i = 1;
            // halve the sample size until either side would drop below 300 px
            while (i2 / 2 >= 300 && i3 / 2 >= 300) {
                i2 /= 2;
                i3 /= 2;
                i *= 2;
            }
            Options options2 = new Options();
            options2.inSampleSize = i;
            FileInputStream fileInputStream2 = new FileInputStream(file);
            Bitmap decodeStream = BitmapFactory.decodeStream(fileInputStream2, null, options2);
            fileInputStream2.close();
            return decodeStream;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap getBitmap(String str) {
        Bitmap decodeFile = this.parser.memoryCache.get(str);
        if (decodeFile != null)
            return decodeFile;
        File file = this.parser.fileCache.getFile(str);
        decodeFile = decodeFile(file);
        if (decodeFile != null)
            return decodeFile;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setUseCaches(true);
            httpURLConnection.setInstanceFollowRedirects(true);
            InputStream inputStream = httpURLConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Utils.CopyStream(inputStream, fileOutputStream);
            fileOutputStream.close();
            httpURLConnection.disconnect();
            Bitmap decodeFile2 = decodeFile(file);
            return decodeFile2 == null ? null : decodeFile2;
        } catch (Throwable th) {
            th.printStackTrace();
            if (th instanceof OutOfMemoryError)
                this.parser.memoryCache.clear();
            return null;
        }
    }

    @Override
    protected Drawable doInBackground(String... strArr) {
        BitmapDrawable bitmapDrawable = null;
        String str = strArr[0];
        if (str != null && !str.equals("") && !str.equals(" ")) {
            if (str.contains("/wp-includes/images/smilies/"))
                this.isSmiley[0] = true;

            try {
                bitmapDrawable = new BitmapDrawable(this.parser.c.getResources(), getBitmap(str));
            } catch (Exception e) {
            }
        }
        return bitmapDrawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int i = this.parser.c.getResources().getDisplayMetrics().densityDpi;
            int i2;
            if (this.isSmiley[0])
                i2 = (int) (((double) (drawable.getIntrinsicWidth() * (i / 160f))) / 3.5d);
            else
                i2 = (int) (drawable.getIntrinsicWidth() * (i / 160f));

            int width = this.parser.container.getWidth() - (int) ((i / 160f) * 32);
            if (i2 > width / 4)
                i2 = width;

            int intrinsicHeight = (i2 * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
            Rect rect = new Rect(0, 0, i2, intrinsicHeight);
            drawable.setBounds(rect);
            this.urlDrawable.setBounds(rect);
            this.urlDrawable.drawable = drawable;
            // re-set the text so the container redraws with the loaded image
            URLImageParser uRLImageParser = this.parser;
            CharSequence text = uRLImageParser.container.getText();
            uRLImageParser.container.setText(text);
        }
    }

    @Override
    protected void onPreExecute() {
    }
}
