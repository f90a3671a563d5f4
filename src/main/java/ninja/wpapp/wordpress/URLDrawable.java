package ninja.wpapp.wordpress;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stands in for an image until ImageDownloadTask sets drawable; draws nothing before that.
 */
class URLDrawable extends BitmapDrawable {
    Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
