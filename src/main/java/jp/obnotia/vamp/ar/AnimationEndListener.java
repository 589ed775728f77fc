/*
 * Registered on the animation that flies the screenshot to the photo button. When it ends, the
 * image is removed from the activity's rootLayout first and the callback fires after, so the
 * callback sees the layout without the image.
 */
package jp.obnotia.vamp.ar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

/**
 * 写真ボタンへ飛ばした画像をアニメーション終了時に取り除き、callback に通知します。
 */
final class AnimationEndListener extends AnimatorListenerAdapter {
    private final ARActivity activity;
    private final ImageView image;
    private final ScreenshotCapture.ArCallback callback;

    AnimationEndListener(final ARActivity activity, final ImageView image, final ScreenshotCapture.ArCallback callback) {
        this.activity = activity;
        this.image = image;
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        activity.rootLayout.removeView(image);
        callback.onCompleted();
    }
}
