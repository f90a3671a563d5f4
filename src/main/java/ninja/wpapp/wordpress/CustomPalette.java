/*
 * Loads an image in the background and recolors a list row to match it. doInBackground fetches the
 * bitmap through ImageLoader. onPostExecute takes the vibrant swatch from Palette, applies it to
 * the container background, the imageView tint and the titre and texte text colors, and stores
 * both colors with Custom.Write under keys made from the URL. If the bitmap or the swatch is null,
 * nothing changes and nothing is stored.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ninja.wpapp.shoppinglemanfr.R;

class CustomPalette extends AsyncTask<String, Void, Bitmap>{
    /**
     * Saved in doInBackground so that onPostExecute can build the storage keys from it.
     */
    private String url;
    private final Custom custom;
    private final ImageLoader imageLoader;
    private final LinearLayout container;

    public CustomPalette(Custom custom, ImageLoader imageLoader, LinearLayout container){
        this.custom = custom;
        this.imageLoader = imageLoader;
        this.container = container;
    }
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        return imageLoader.getBitmap(urls[0]);
    }

    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            // Generating palette for bitmap.
            Palette.Swatch swatch = Palette.from(result).generate().getVibrantSwatch();

            // Check that palette generated successfully
            if (swatch != null) {

                // Apply vibrant color to background of holder's view
                container.setBackgroundColor(swatch.getRgb());
                ((ImageView)container.findViewById(R.id.imageView)).setColorFilter(swatch.getTitleTextColor());

                // Apply vibrant color to title and text views
                ((TextView) container.findViewById(R.id.titre)).setTextColor(swatch.getTitleTextColor());
                ((TextView) container.findViewById(R.id.texte)).setTextColor(swatch.getTitleTextColor());
                custom.Write(url.replace("://", "_").replace(".", "_").replace("/", "_") + "back", swatch.getRgb());
                custom.Write(url.replace("://", "_").replace(".", "_").replace("/", "_") + "text", swatch.getTitleTextColor());
            }

        }
    }

}
