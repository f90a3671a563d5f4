/*
 * Runnable that shows a loaded bitmap in its ImageView. It skips any view that has since been
 * bound to another url, uses a rounded copy when the loader's isRound is set, and shows the stub
 * when the bitmap is null.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;

 class BitmapDisplayer implements Runnable {
		 final Bitmap bitmap;
		 final PhotoToLoad photoToLoad;
		 final ImageLoader loader;
		public BitmapDisplayer(ImageLoader imageLoader, Bitmap bitmap_, PhotoToLoad photoToLoad_) {
			loader = imageLoader;
			bitmap = bitmap_;
			photoToLoad = photoToLoad_;
			}
		@Override
		public void run() {
			// This check runs first so a slow load cannot overwrite a recycled view that now waits
			// for a different image.
			if(loader.imageViewReused(photoToLoad)) {
				 // the view now shows another url; leave it untouched
				}else if(bitmap!=null) {
					if(loader.isRound == false){
						photoToLoad.imageView.setImageBitmap(bitmap);
					}else{
						photoToLoad.imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));
					}
				 }
				else {
					photoToLoad.imageView.setImageResource(loader.stub_id);
				}
			}
	}
