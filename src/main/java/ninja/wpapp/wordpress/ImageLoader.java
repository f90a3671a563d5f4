/*
 * Loads images into ImageViews asynchronously. DisplayImage and DisplayImageRound show a
 * memory-cached bitmap at once, or show the stub and queue a PhotoToLoad on a three-thread pool.
 * getBitmap, run by the workers, tries the file cache, then downloads into it and decodes a
 * downscaled bitmap. The imageViews map records the url each view currently wants, and
 * imageViewReused compares against it so results for recycled views are dropped.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ninja.wpapp.shoppinglemanfr.R;

class ImageLoader {
    final MemoryCache memoryCache = new MemoryCache();
    private final FileCache fileCache;
    /**
     * Maps each ImageView to the last url requested for it. Weak keys let discarded views be
     * collected, and the synchronized wrapper allows worker threads to check it.
     */
    private final Map imageViews = Collections.synchronizedMap(new WeakHashMap());
    private final ExecutorService executorService;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the loader.
     */
    final Handler handler = new Handler();
    /**
     * The placeholder drawable, chosen in the constructor from the night-mode preference.
     */
    int stub_id = 0;
    /**
     * Set by DisplayImageRound and read by BitmapDisplayer. Nothing in this class resets it.
     */
    boolean isRound = false;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(3);

        // Reads the int NIGHTMODE from the private preferences file named NIGHTMODE, defaulting to
        // 0. A value of 1 picks the night placeholder.
        SharedPreferences customSharedPreference = context.getSharedPreferences("NIGHTMODE", Context.MODE_PRIVATE);
        int nightmode = (customSharedPreference.getInt("NIGHTMODE", 0));

        if( nightmode == 1 ){
            stub_id = R.drawable.night;
        } else {
            stub_id = R.drawable.defaut;
        }
    }

    /**
     * Makes two passes over the file. The first reads only the dimensions, and the second decodes
     * with a power-of-two sample size. A missing file returns null without logging, which
     * getBitmap treats as a cache miss.
     */
    private Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 256;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves while both halves stay at least 256. For 1200x800, the first check (600, 400)
            // passes, giving scale 2. The next check (300, 200) fails, so decoding yields about
            // 600x400.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap2 = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap2;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when the view has no url recorded or now wants a different one. Either way, a
     * finished load should not be shown.
     */
    final boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = (String) imageViews.get(photoToLoad.imageView);
        return tag == null || !tag.equals(photoToLoad.url);
    }

    private void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad p = new PhotoToLoad(this, url, imageView);
        executorService.submit(new PhotosLoader(this, p));
    }

    /**
     * Always sets the stub as background. An empty url removes the view's entry, so pending loads
     * for it count as reused. A non-empty url is recorded before the cache check, so a queued load
     * can match it.
     */
    public void DisplayImage(String url, ImageView imageView) {
        imageView.setBackgroundResource(stub_id);
        if(!url.equals("")){
            imageViews.put(imageView, url);
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                queuePhoto(url, imageView);
                imageView.setImageResource(stub_id);
            }
        }else{
                imageViews.remove(imageView);
                imageView.setImageResource(stub_id);
        }
    }

    /**
     * Same flow as DisplayImage, but a cache hit is shown rounded. Setting isRound makes queued
     * loads rounded too.
     */
    public void DisplayImageRound(String url, ImageView imageView) {
        imageView.setBackgroundResource(stub_id);
        isRound = true;

        if(!url.equals("")){
            imageViews.put(imageView, url);
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {

                imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));

            } else {
                queuePhoto(url, imageView);
                imageView.setImageResource(stub_id);
            }
        }else{
                imageViews.remove(imageView);
                imageView.setImageResource(stub_id);
        }
    }

    /**
     * Runs on a worker thread. The download is written to the cache file and then decoded from
     * that file, so both sources get the same downscaling. This method does not add the result to
     * memoryCache.
     */
    public Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);

        // from file cache
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }

        // from web
        try {
            Bitmap bitmap = null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(true);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            conn.disconnect();
            bitmap = decodeFile(f);

            return bitmap;
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (ex instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
            return null;
        }
    }
}
