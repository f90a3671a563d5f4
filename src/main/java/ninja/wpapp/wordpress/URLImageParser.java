package ninja.wpapp.wordpress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Hands Html an empty URLDrawable for each image and fills it once ImageDownloadTask has the
 * picture, then re-sets the container's text so it is drawn.
 */
class URLImageParser implements Html.ImageGetter {
    final TextView container;
    final Context c;
    final MemoryCache memoryCache = new MemoryCache();
    final FileCache fileCache;

    URLImageParser(TextView container_, Context c_) {
        container = container_;
        c = c_;
        fileCache = new FileCache(c_);
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        new ImageDownloadTask(this, new boolean[]{false}, urlDrawable).execute(source);
        return urlDrawable;
    }
}
