/*
 * Keeps the process-wide Application object in a static field when the app starts. It also builds,
 * on first request, one Volley ImageLoader whose bitmaps sit in a small in-memory cache shared by
 * every caller.
 */
package syneren.com.syneren.AppController;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: it holds Volley's request queue and the image loader that the lists share.
 */
public class AppController extends Application {

    private static AppController instance;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        // The loader is built on the first call only; later calls return the same loader and
        // request queue.
        if (imageLoader == null) {
            // LruCache's default size counts entries, so at most 20 bitmaps are kept and the least
            // recently used is dropped first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
