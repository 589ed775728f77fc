/*
 * A rounded, white-bordered button with a bold centered label whose text size, minimum width and
 * margins scale with the shorter screen side; taps are forwarded to an optional ClickListener.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * テキストを扱うボタンのビューです。画面サイズを元に、自動でサイズを調整して表示します。
 */
public final class TextButton extends FrameLayout implements View.OnClickListener {

    public interface ClickListener {

        /**
         * タップ時のイベントです。
         */
        void onTapped();
    }

    private ClickListener listener;

    public TextButton(final Context context, final String text) {
        super(context);

        // サイズ
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float scaleDensity = displayMetrics.density;
        // The button is a fixed 40 dp tall, with corners rounded to a tenth of that height, for
        // example 120 px and 12 px at density 3.
        final float buttonHeight = scaleDensity * 40;
        final float radius = buttonHeight * 0.1f;

        // バックグランドドローワブル
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        gd.setColor(Color.argb(255, 41, 98, 255));
        gd.setStroke(3, Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gd);
        } else {
            //noinspection deprecation
            this.setBackgroundDrawable(gd);
        }

        // ラベル
        TextView label = new TextView(context);
        label.setText(text);
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);

        // Using the shorter side keeps the size independent of orientation. Above 200 px,
        // scalePoint is that side divided by 480, so a 1080 px side gives 2.25, a 38.25 px text
        // size and a 225 px minimum width. At 200 px or less, scalePoint stays 1 and the text is
        // 17 sp.
        final float screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        float scalePoint = 1.0f;
        if (screenWidth > 200) {
            scalePoint = screenWidth / 480;
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalePoint * 17);
        } else {
            label.setTextSize(17);
        }

        // Padding and margins are floored to whole pixels. At density 3 the vertical padding is 15
        // px, and with scalePoint 2.25 the margin is floor(33.75) = 33 px.
        final int padding = (int) Math.floor(scaleDensity * 5);
        label.setPadding(padding * 2, padding, padding * 2, padding);
        label.setMinWidth((int) (100 * scalePoint));

        // ボタン自体の配置
        final LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) buttonHeight);
        final int margin = (int) Math.floor(scaleDensity * 5 * scalePoint);
        layoutParams.setMargins(margin, margin, margin, margin);

        this.setLayoutParams(layoutParams);
        this.addView(label);
        this.setOnClickListener(this);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /*
     *  View.OnClickListener
     */

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onTapped();
        }
    }
}
