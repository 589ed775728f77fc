/*
 * A pill-shaped toggle that switches between "3D" and "AR" on each tap and tells an optional
 * listener the new mode. The mode starts as "3D", and the label always shows the other mode, the
 * one a tap would switch to.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ModeToggleView extends FrameLayout implements View.OnClickListener {

    public interface ModeChangeListener {
        /**
         * モードが変化したときに呼び出されます。
         *
         * @param mode "AR" or "3D" を渡します。
         */
        void onModeChanged(String mode);
    }

    private final TextView label;
    private ModeChangeListener listener;
    private String mode;

    public ModeToggleView(final Context context, float scaleDensity) {
        super(context);
        // レイアウトの設定
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);

        // スタイルの設定
        this.setBackgroundColor(Color.argb(255, 41, 98, 255));
        GradientDrawable gd = new GradientDrawable();
        // Height and padding scale with density. At 2.0 the label is 70 px tall, the 35 px corner
        // radius makes the ends fully round, and the side padding is 24 px after truncating 24.5.
        final float height = 35 * scaleDensity;
        gd.setCornerRadius(height * 0.5f);
        gd.setColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gd);
        } else {
            //noinspection deprecation
            this.setBackgroundDrawable(gd);
        }

        this.mode = "3D";

        // ラベルの作成
        this.label = new TextView(context);
        this.label.setText("AR");
        this.label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        // Without a unit, the size is taken as 14 sp.
        this.label.setTextSize(14);
        this.label.setGravity(Gravity.CENTER);
        this.label.setTextColor(Color.argb(255, 41, 98, 255));
        LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) height);
        this.label.setLayoutParams(textViewLayoutParams);
        final int leftPadding = (int) (12.25 * scaleDensity);
        this.label.setPadding(leftPadding, 0, leftPadding, 0);
        this.addView(this.label);

        this.setOnClickListener(this);
    }

    public String getMode() {
        return (mode);
    }

    public void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Flips the mode, sets the label to the opposite mode and then notifies the listener, if any,
     * with the new value.
     */
    @Override
    public void onClick(View v) {
        if (mode.equals("3D")) {
            mode = "AR";
            label.setText("3D");
        } else {
            mode = "3D";
            label.setText("AR");
        }

        if (this.listener != null) {
            this.listener.onModeChanged(mode);
        }
    }
}
