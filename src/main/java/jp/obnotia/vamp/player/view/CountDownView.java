/*
 * Remaining-seconds label placed at the top end of its parent. update shows the given number and
 * notifies the listener the first time the value reaches zero or below. reset restores the initial
 * duration and re-arms that notice.
 */
package jp.obnotia.vamp.player.view;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * ヘッダー右上の残り秒数です。0 になったときに一度だけ通知します。
 */
final class CountDownView extends TextView {
    interface CountDownListener {
        @UiThread
        void onCountDownFinished();
    }

    private final int duration;
    private final CountDownListener callback;
    /**
     * Guards the one-shot notice; only reset clears it again.
     */
    private boolean finished = false;

    private CountDownView(@NonNull final VAMPPlayerActivity context, final int duration, final float density,
                          @NonNull final CountDownListener callback) {
        super(context);
        this.duration = duration;
        this.callback = callback;
        final int padding = (int) (8 * density);
        // Vertical padding is half the horizontal, so density 2.0 gives 16 px on the left and
        // right and 8 px on the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setText(String.valueOf(duration));
    }

    @NonNull
    static CountDownView create(@NonNull final FrameLayout parent, @NonNull final VAMPPlayerActivity context,
                                final int duration, final float density, @NonNull final CountDownListener callback) {
        final CountDownView view = new CountDownView(context, duration, density, callback);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        parent.addView(view, lp);
        return view;
    }

    @UiThread
    void update(final int seconds) {
        setText(String.valueOf(seconds));
        // Later calls with zero or a negative value do not notify again; for example, calling
        // update(0) twice fires the listener once.
        if (seconds <= 0 && !finished) {
            finished = true;
            callback.onCountDownFinished();
        }
    }

    // 最初の状態（広告の長さ、未終了）に戻します。
    @UiThread
    void reset() {
        finished = false;
        setText(String.valueOf(duration));
    }
}
