/*
 * Loads an image shown inside a text container off the UI thread and sizes it for display.
 * doInBackground checks the parser's memory cache, then its cache file on disk, and only then
 * downloads the URL into that file and decodes it downsampled. onPostExecute, on the UI thread,
 * scales the result to screen density and container width, gives it to the shared URLDrawable and
 * forces the container text to redraw. The one-element isSmiley array is written in the background
 * step and read afterwards, so whoever passed it in sees the flag too.
 */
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
    /**
     * One-element array so the smiley flag set in doInBackground is visible to onPostExecute and
     * to the caller that owns the array.
     */
    final boolean[] isSmiley;
    /**
     * Placeholder that receives the loaded drawable and its bounds.
     */
    final URLDrawable urlDrawable;
    final URLImageParser parser;

    ImageDownloadTask(URLImageParser urlImageParser, boolean[] isSmiley, URLDrawable urlDrawable) {
        this.parser = urlImageParser;
        this.isSmiley = isSmiley;
        this.urlDrawable = urlDrawable;
    }

    /**
     * Decodes the file twice: first only its bounds, to choose a power-of-two sample size, then
     * the pixels at that size. Returns null when the file does not exist yet, which makes
     * getBitmap download it, or on a read error.
     */
    private Bitmap decodeFile(File file) {
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            // Example: a 1200x900 image halves to 600x450 (both sides still at least 300, scale
            // 2), then would become 300x225, so the loop stops and it is decoded at 600x450. An
            // image under 600 px on either side keeps scale 1.
            int scale = 1;
            // halve the sample size until either side would drop below 300 px
            while (width / 2 >= 300 && height / 2 >= 300) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            Options scaledOptions = new Options();
            scaledOptions.inSampleSize = scale;
            FileInputStream scaledInputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(scaledInputStream, null, scaledOptions);
            scaledInputStream.close();
            return bitmap;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Three lookups in order: memory cache, cache file on disk, network. The download is written
     * to the same cache file that decodeFile read, so the next call for this URL is served from
     * disk.
     */
    private Bitmap getBitmap(String url) {
        Bitmap bitmap = this.parser.memoryCache.get(url);
        if (bitmap != null)
            return bitmap;
        File file = this.parser.fileCache.getFile(url);
        bitmap = decodeFile(file);
        if (bitmap != null)
            return bitmap;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setUseCaches(true);
            httpURLConnection.setInstanceFollowRedirects(true);
            InputStream inputStream = httpURLConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Utils.CopyStream(inputStream, fileOutputStream);
            fileOutputStream.close();
            httpURLConnection.disconnect();
            // Decoding from the file just written gives a fresh download the same downsampling as
            // a disk hit.
            return decodeFile(file);
        } catch (Throwable th) {
            th.printStackTrace();
            if (th instanceof OutOfMemoryError)
                this.parser.memoryCache.clear();
            return null;
        }
    }

    @Override
    protected Drawable doInBackground(String... urls) {
        BitmapDrawable bitmapDrawable = null;
        String url = urls[0];
        if (url != null && !url.equals("") && !url.equals(" ")) {
            if (url.contains("/wp-includes/images/smilies/"))
                this.isSmiley[0] = true;

            try {
                // Exceptions are swallowed, leaving the result null so onPostExecute does nothing.
                bitmapDrawable = new BitmapDrawable(this.parser.c.getResources(), getBitmap(url));
            } catch (Exception e) {
            }
        }
        return bitmapDrawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int densityDpi = this.parser.c.getResources().getDisplayMetrics().densityDpi;
            int imageWidth;
            if (this.isSmiley[0])
                imageWidth = (int) (((double) (drawable.getIntrinsicWidth() * (densityDpi / 160f))) / 3.5d);
            else
                imageWidth = (int) (drawable.getIntrinsicWidth() * (densityDpi / 160f));

            int width = this.parser.container.getWidth() - (int) ((densityDpi / 160f) * 32);
            if (imageWidth > width / 4)
                imageWidth = width;

            int imageHeight = (imageWidth * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
            Rect rect = new Rect(0, 0, imageWidth, imageHeight);
            drawable.setBounds(rect);
            this.urlDrawable.setBounds(rect);
            this.urlDrawable.drawable = drawable;
            // re-set the text so the container redraws with the loaded image
            this.parser.container.setText(this.parser.container.getText());
        }
    }

    @Override
    protected void onPreExecute() {
    }
}
