package ninja.wpapp.wordpress;

import android.graphics.Bitmap;

/**
 * Runs on a pool thread of ImageLoader and hands the bitmap to the main thread.
 */
class PhotosLoader implements Runnable {
    final ImageLoader loader;
    final PhotoToLoad photoToLoad;

    PhotosLoader(ImageLoader imageLoader, PhotoToLoad photoToLoad) {
        this.loader = imageLoader;
        this.photoToLoad = photoToLoad;
    }

    @Override
    public void run() {
        if (loader.imageViewReused(photoToLoad)) {
            return;
        }
        Bitmap bmp = loader.getBitmap(photoToLoad.url);
        loader.memoryCache.put(photoToLoad.url, bmp);
        if (loader.imageViewReused(photoToLoad)) {
            return;
        }
        loader.handler.post(new BitmapDisplayer(loader, bmp, photoToLoad));
    }
}
