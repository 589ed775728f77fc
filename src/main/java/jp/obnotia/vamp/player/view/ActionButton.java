/*
 * Builds a rounded label button, sized to the screen, that AdOverlayView places in a bottom-end
 * corner of a container and switches between a blue normal look and a pale alternate look. The
 * static create builds the button, gives it FrameLayout parameters with a margin from the same
 * scale, and adds it to the container. Clicks reach this view's own listener, which forwards them
 * to the one ClickCallback.
 */
package jp.obnotia.vamp.player.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * {@link AdOverlayView} 内で使用する汎用アクションボタン実装です。
 */
final class ActionButton extends TextView implements View.OnClickListener {
    private final ClickCallback callback;
    private final float density;
    /**
     * Screen-derived factor fixed in the constructor; applyStyle reads it for the corner radius
     * and create reads it for the margin.
     */
    private final float scale;

    interface ClickCallback {
        @UiThread
        void onAction();
    }

    @NonNull
    static ActionButton create(
        @NonNull final ViewGroup container, @NonNull final VAMPPlayerActivity context,
        @NonNull final String text, final int padding,
        @NonNull final ClickCallback callback) {
        final ActionButton button =
            new ActionButton(context, text, padding, callback);

        final FrameLayout.LayoutParams lp =
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        // With density 3 and scale 2.25, the margin is floor(33.75) = 33 px on each side.
        final int bm = (int) Math.floor(button.density * 5 * button.scale);
        lp.setMargins(bm, bm, bm, bm);
        container.addView(button, lp);
        return button;
    }

    @UiThread
    private ActionButton(
        @NonNull final VAMPPlayerActivity context,
        @NonNull final String text, final int padding,
        @NonNull final ClickCallback callback) {
        super(context);

        // ボタンのラベルとクリックリスナーを設定します。
        this.setText(text);
        this.setTextColor(Color.WHITE);
        this.setOnClickListener(this);

        // ボタンのサイズを決定します。
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float density = dm.density;
        // Taking the shorter side of width and height gives the same scale in either orientation.
        final float screenMin = Math.min(dm.widthPixels, dm.heightPixels);
        final float scale;
        // On a 1080-pixel short side, scale is 1080 / 480 = 2.25, which gives 33.75 px text and a
        // 270 px minimum width; at 200 px or less, scale stays 1 and the text is 12 sp.
        if (screenMin > 200) {
            scale = screenMin / 480;
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);
        } else {
            scale = 1;
            this.setTextSize(12);
        }

        // ラベル(Text)の Padding & Gravity を設定します。
        final int p = (int) Math.floor(padding * density);
        // The padding argument is in dp and is doubled horizontally, so 5 at density 3 gives 15 px
        // top and bottom and 30 px on the sides.
        this.setPadding(p * 2, p, p * 2, p);
        this.setGravity(Gravity.CENTER);
        this.setMinWidth((int) (120 * scale));

        // 既定のスタイルを適用します。
        this.density = density;
        this.scale = scale;
        this.callback = callback;
        // Must come after the scale field is set, because applyStyle reads it for the corner
        // radius.
        this.applyStyle(false);
    }

    @UiThread
    final void applyStyle(final boolean skipState) {
        ViewUtils.setBackground(this, null);

        // ActionButton は 角丸長方形のスタイルを持ち、動的に背景を作成します。
        final GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(7.5f * scale);

        // true gives the pale fill, a 3-pixel white border and black text; false gives the blue
        // fill and white text.
        if (skipState) {
            d.setStroke(3, Color.WHITE);
            d.setColor(Color.rgb(194, 209, 234));
            this.setTextColor(Color.BLACK);
        } else {
            d.setColor(Color.rgb(41, 98, 255));
            this.setTextColor(Color.WHITE);
        }

        ViewUtils.setBackground(this, d);
    }

    @UiThread
    @Override
    public final void onClick(@NonNull final View v) {
        callback.onAction();
    }
}
