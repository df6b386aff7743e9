/*
 * Loads images into views through one shared instance. Local paths are decoded at once on the
 * calling thread and never cached. Web URLs are downloaded on OkHttp's threads, decoded there,
 * cached, and posted back to the main thread. Both decodes read the size first and shrink by a
 * power of two.
 */
package com.ky.syntask.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.fentavik.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows an image from a local path or an http(s) URL in an ImageView. Local files are decoded at
 * once; URLs are fetched off the main thread and kept in memory by URL. A result is set only if the
 * view still wants that image (the view's tag R.id.image_loader_url).
 */
public class ImageLoader {

    /**
     * Images are shrunk until their longer side is at most this many pixels.
     */
    private static final int MAX_SIDE = 1024;
    private static ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The cache is limited to 16 MB of pixel bytes rather than a count of images.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(final String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The tag is set before the empty check, so a blank url also stops an older pending
        // download from landing in this view.
        imageView.setTag(R.id.image_loader_url, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only downloaded URLs are ever put in the cache, so hits come only from earlier
        // downloads.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            // The first decode reads only the size, to pick the shrink factor before decoding the
            // pixels.
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(url, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            // A failed download leaves the view as it was and caches nothing.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = null;
                try (Response reply = response) {
                    if (reply.isSuccessful() && reply.body() != null) {
                        byte[] bytes = reply.body().bytes();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        options.inSampleSize = sampleSize(options);
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    }
                }
                if (bitmap == null) {
                    return;
                }
                // The result is cached even if the view has moved on, so later requests for this
                // URL are served at once.
                cache.put(url, bitmap);
                final Bitmap result = bitmap;
                main.post(() -> {
                    // Sets the image only if the view's latest request is still this URL, for
                    // example a recycled row now showing another image.
                    if (url.equals(imageView.getTag(R.id.image_loader_url))) {
                        imageView.setImageBitmap(result);
                    }
                });
            }
        });
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        // For 4000x3000 the sample goes 1, 2, 4, since 4000/4 = 1000 ≤ 1024. A failed bounds read
        // leaves the sides at -1, so the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }
}
