/*
 * Rounded label at the top start of its parent that shows the sound state. enable and disable only
 * change its text and background color. A tap only notifies the listener, so the owner keeps the
 * muted state and calls enable or disable itself.
 */
package jp.obnotia.vamp.player.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * ヘッダー左上の音声ボタンです。有効時は "Sound"、無効時は "Muted" を表示します。
 */
final class SoundButtonArea extends TextView implements View.OnClickListener {
    interface SoundButtonListener {
        @UiThread
        void onSoundButtonClicked();
    }

    private final SoundButtonListener callback;
    /**
     * A single drawable is kept so enable and disable can recolor it in place without replacing
     * the background.
     */
    private final GradientDrawable background = new GradientDrawable();

    private SoundButtonArea(@NonNull final VAMPPlayerActivity context, final float density,
                            @NonNull final SoundButtonListener callback) {
        super(context);
        this.callback = callback;
        final int padding = (int) (8 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextColor(Color.WHITE);
        // The corner radius is 4 dp, for example 8 px at density 2.0.
        background.setCornerRadius(4 * density);
        ViewUtils.setBackground(this, background);
        setOnClickListener(this);
        // Called last so a new button starts with the sound-on look, matching VideoPlayerView's
        // muted flag, which starts false.
        enable();
    }

    @NonNull
    static SoundButtonArea create(@NonNull final FrameLayout parent, @NonNull final VAMPPlayerActivity context,
                                  final float density, @NonNull final SoundButtonListener callback) {
        final SoundButtonArea area = new SoundButtonArea(context, density, callback);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        parent.addView(area, lp);
        return area;
    }

    @UiThread
    void enable() {
        setText("Sound");
        background.setColor(Color.argb(160, 41, 98, 255));
    }

    @UiThread
    void disable() {
        setText("Muted");
        background.setColor(Color.argb(160, 0, 0, 0));
    }

    @Override
    public void onClick(@NonNull final View v) {
        callback.onSoundButtonClicked();
    }
}
