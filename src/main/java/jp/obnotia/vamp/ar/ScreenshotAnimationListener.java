/*
 * Reacts to the end of the shutter veil's animation. On a later pass of the main loop it removes
 * the veil, picks the surface of the mode currently shown, and hands that surface to
 * ScreenshotCapture with a time-stamped file in dir. The start and repeat callbacks do nothing.
 */
package jp.obnotia.vamp.ar;

import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;

import java.io.File;

import jp.obnotia.vamp.core.logging.CoreLogger;

/**
 * シャッターの暗幕が消えたら、表示中のシーンを dir に PNG で保存し、写真ボタンへ飛ばします。
 */
final class ScreenshotAnimationListener implements Animation.AnimationListener {
    private final ARActivity activity;
    private final View veil;
    private final String dir;

    ScreenshotAnimationListener(final ARActivity activity, final View veil, final String dir) {
        this.activity = activity;
        this.veil = veil;
        this.dir = dir;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // 描画中のアニメーション終了通知からビューを外さないよう、次のループで処理します。
        veil.post(new Runnable() {
            @Override
            public void run() {
                activity.rootLayout.removeView(veil);
                // A mode text of AR selects the AR container's scene surface; any other value uses
                // the 3D scene view's surface.
                final SurfaceView shown = activity.modeToggle.getMode().equals("AR")
                        ? activity.sceneContainer.getSceneView() : activity.sceneView.getSurfaceView();
                final File file = new File(dir, "vamp_ar_" + System.currentTimeMillis() + ".png");
                ScreenshotCapture.capture(activity, shown, file, new ScreenshotCapture.ArCallback() {
                    @Override
                    public void onCompleted() {
                        // Only logs the path. ScreenshotCapture reaches this after the image has
                        // been saved and animated to the photo button.
                        CoreLogger.info("Screenshot saved: " + file);
                    }
                });
            }
        });
    }
}
