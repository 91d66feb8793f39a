package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

/**
 * Loads images as bitmaps off the UI thread; the result, or null on failure, is delivered on the
 * UI thread.
 */
public class GlideUtils {

    // Bitmaps are decoded at most this size (aspect kept) to spare memory on camera photos.
    private static final int MAX_SIZE = 480;

    public interface GlideLoadInterface {
        void onPrepareLoad();

        void onBitmapLoaded(Bitmap bitmap);

        void onBackground();
    }

    public static void doInBG(Context context, String url, GlideLoadInterface callback) {
        load(context, url, new RequestOptions(), callback);
    }

    /**
     * Same as doInBG, cropped to a circle; path may be a local file path.
     */
    public static void doInBGCircle(Context context, String path, GlideLoadInterface callback) {
        load(context, path, RequestOptions.circleCropTransform(), callback);
    }

    private static void load(Context context, final String model, final RequestOptions options, final GlideLoadInterface callback) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                callback.onPrepareLoad();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                callback.onBackground();
                try {
                    return Glide.with(appContext).asBitmap().load(model).apply(options).submit(MAX_SIZE, MAX_SIZE).get();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A new circular bitmap cut from the centre square of bitmap; null stays null.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
