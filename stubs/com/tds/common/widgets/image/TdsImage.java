// Stand-in for TapTap's image loader (com.tds.common.widgets.image.TdsImage): loads a bitmap from a
// file, a file path or an http(s) URL (fetched with OkHttp) on a background thread and hands it to
// an ImageView or an ImageTarget on the main thread.
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TdsImage {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient httpClient;

    private TdsImage() {
    }

    public static TdsImage get(Context context) {
        return new TdsImage();
    }

    public Load load(File file) {
        return new Load(file.getAbsolutePath());
    }

    public Load load(String source) {
        return new Load(source);
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }

    public static class Load {
        private final String source;

        Load(String source) {
            this.source = source;
        }

        public void into(final ImageView view) {
            into(new ImageTarget() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }

        public void into(final ImageTarget target) {
            LOADER.execute(() -> {
                try {
                    final Bitmap bitmap = decode();
                    MAIN.post(() -> target.onSuccess(bitmap));
                } catch (final Exception e) {
                    MAIN.post(() -> target.onFailure(e));
                }
            });
        }

        private Bitmap decode() throws IOException {
            if (source == null || source.isEmpty()) throw new IOException("no image source");
            Bitmap bitmap;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                try (Response response = client().newCall(new Request.Builder().url(source).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("image request failed: HTTP " + response.code());
                    }
                    byte[] bytes = response.body().bytes();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } else {
                if (!new File(source).isFile()) throw new IOException("no image file " + source);
                bitmap = BitmapFactory.decodeFile(source);
            }
            if (bitmap == null) throw new IOException("cannot decode image " + source);
            return bitmap;
        }
    }
}
