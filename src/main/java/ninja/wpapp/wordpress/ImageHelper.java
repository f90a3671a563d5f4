/*
 * Makes a rounded copy of a bitmap. It draws an anti-aliased rounded rectangle on a transparent
 * ARGB_8888 bitmap of the same size, then draws the source through SRC_IN so that only the pixels
 * inside the shape are kept.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

class ImageHelper {
    /**
     * The bitmap cut to a round shape: its corners are rounded by half of its shorter side.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: 200×100 gives radius 50, so both short ends are fully round; a square comes out
        // as a circle.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps each source pixel only where the destination, the shape drawn just before,
        // is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
