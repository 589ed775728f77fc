/*
 * Copies a SurfaceView's current pixels into a bitmap of the view's size, writes it as PNG, and
 * then starts the fly-to-button animation through ARActivity, which ends with the caller's
 * ArCallback. The copy result arrives on the main thread through a Handler bound to the main
 * looper. If the copy or the write fails, the error is logged and neither the animation nor the
 * callback runs.
 */
package jp.obnotia.vamp.ar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obnotia.vamp.core.logging.CoreLogger;

/**
 * SurfaceView の表示内容を PixelCopy で PNG に保存し、写真ボタンへ飛ばすアニメーションを始めます。
 */
final class ScreenshotCapture {
    interface ArCallback {
        // 保存した画像が写真ボタンに収まったときに呼ばれます。
        void onCompleted();
    }

    private ScreenshotCapture() {
    }

    static void capture(final ARActivity activity, final SurfaceView view, final File file, final ArCallback callback) {
        // Uses the view's current size. createBitmap throws for a zero width or height, so the
        // view must already be laid out.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(final int result) {
                if (result != PixelCopy.SUCCESS) {
                    CoreLogger.error("Failed to copy the scene: " + result);
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 100 is passed because the method takes one, though PNG compression
                    // is lossless and ignores it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (final IOException e) {
                    CoreLogger.error("Failed to save screenshot: " + e.getMessage());
                    return;
                }
                // Reached only after a successful write, so the animation works with a file that
                // exists.
                ARActivity.animateScreenshotToButton(activity, file, callback);
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
