/*
 * Label anchored at the bottom start of its parent. It starts either expanded with the ad's label
 * or collapsed to "i". A tap on the collapsed form only expands it. Every tap while expanded
 * passes the stored URL, which may be null, to the listener.
 */
package jp.obnotia.vamp.player.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * フッター左下のプライバシー（i マーク）ボタンです。広告のラベルはそのまま表示します。
 * 既定のラベルは "i" に畳んでおき、最初のタップで開き、次のタップで URL を開きます。
 */
final class ImarkButton extends TextView implements View.OnClickListener {
    interface ImarkListener {
        @UiThread
        void onImarkClicked(@Nullable String url);
    }

    private final String url;
    private final String label;
    private final ImarkListener callback;
    /**
     * True once the full label is shown; after it becomes true nothing sets it back to false.
     */
    private boolean expanded;

    private ImarkButton(@NonNull final VAMPPlayerActivity context, @Nullable final String url,
                        @NonNull final String label, final boolean hasLabel, final float density,
                        @NonNull final ImarkListener callback) {
        super(context);
        this.url = url;
        this.label = label;
        this.callback = callback;
        // With hasLabel true the first tap already reports the URL; with hasLabel false it takes
        // two taps.
        this.expanded = hasLabel;
        // Density 3.0 gives 18 px of padding on the left and right and 9 px on the top and bottom.
        final int padding = (int) (6 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setText(hasLabel ? label : "i");
        setOnClickListener(this);
    }

    @NonNull
    static ImarkButton create(@NonNull final FrameLayout parent, @NonNull final VAMPPlayerActivity context,
                              @Nullable final String url, @NonNull final String label, final boolean hasLabel,
                              final float density, @NonNull final ImarkListener callback) {
        final ImarkButton button = new ImarkButton(context, url, label, hasLabel, density, callback);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.START;
        parent.addView(button, lp);
        return button;
    }

    @Override
    public void onClick(@NonNull final View v) {
        // Collapsed case: expand and consume this tap, so the tap that reveals the label does not
        // also report the URL.
        if (!expanded) {
            expanded = true;
            setText(label);
            return;
        }
        callback.onImarkClicked(url);
    }
}
