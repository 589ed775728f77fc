/*
 * Sets a view's background drawable with whichever framework call the running API level supports;
 * the private constructor keeps this static-only helper from being instantiated.
 */
package jp.obnotia.vamp.player.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ビューの共通処理です。
 */
final class ViewUtils {
    private ViewUtils() {
    }

    // setBackground は API 16 から、それより前は setBackgroundDrawable を使います。
    @SuppressWarnings("deprecation")
    static void setBackground(@NonNull final View view, @Nullable final Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
