/*
 * put stores a bitmap and keeps a running byte total in size, then drops entries from the least
 * recently used end until the total is back under limit. Because get reads through an
 * access-ordered map, each read moves its entry to the recent end.
 */
package ninja.wpapp.wordpress;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by address, least recently used first; the oldest go once their bytes pass a quarter of
 * the heap.
 */
class MemoryCache {
    /**
     * The third argument, true, selects access order, so the iterator starts at the least recently
     * used entry.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public synchronized void put(String id, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // If the id replaces an entry, the old bitmap's bytes come off first so they are not
        // counted twice.
        Bitmap old = cache.put(id, bitmap);
        if (old != null) {
            size -= old.getByteCount();
        }
        size += bitmap.getByteCount();
        Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
        // The new bitmap is last in order, so it goes only if everything older is gone. Example: a
        // single bitmap bigger than limit empties the whole cache, itself included, and leaves
        // size at 0.
        while (size > limit && iter.hasNext()) {
            size -= iter.next().getValue().getByteCount();
            iter.remove();
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }
}
