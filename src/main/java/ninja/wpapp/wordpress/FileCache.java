package ninja.wpapp.wordpress;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images in the app's cache folder, one file for each address.
 */
class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
