/*
 * Pairs a url with its target ImageView and sets the loader's stub drawable as background on
 * creation.
 */
package ninja.wpapp.wordpress;

import android.widget.ImageView;

 class PhotoToLoad {
	public final String url;
	public final ImageView imageView;
	final ImageLoader loader;
	public PhotoToLoad(ImageLoader l, String u, ImageView i) {
		loader = l;
		url = u;
		imageView = i;
		imageView.setBackgroundResource(loader.stub_id);
		}
	}
