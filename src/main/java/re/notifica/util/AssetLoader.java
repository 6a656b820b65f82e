/*
 * Both loadImage overloads queue the work on one shared pool of two threads, so at most two images
 * load at once and further requests wait. Each task decodes on the pool thread and hands the
 * bitmap back through ImageView.post, because views may only be touched on the main thread. A
 * failure while opening or decoding is only logged.
 */
package re.notifica.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into image views, off the main thread.
 */
public class AssetLoader {
    private static final String TAG = AssetLoader.class.getSimpleName();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, 100);
    }

    /**
     * Shows the image at the given opacity, in percent.
     */
    public static void loadImage(String url, ImageView imageView, int opacity) {
        executor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                imageView.post(() -> {
                    imageView.setImageBitmap(bitmap);
                    // Opacity is a percentage mapped to alpha: 50 gives 0.5, and the short
                    // overload's 100 gives 1.0.
                    imageView.setAlpha(opacity / 100f);
                });
            } catch (Exception e) {
                Log.w(TAG, "could not load image " + url, e);
            }
        });
    }
}
