/*
 * Close button for the player: a TextView showing "Close" over a bitmap loaded from the app's
 * assets. create adds it to a FrameLayout as a square scaled by screen density. Each tap is
 * forwarded to its ClickCallback.
 */
package jp.obnotia.vamp.player.view;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.io.IOException;
import java.io.InputStream;

import jp.obnotia.vamp.core.logging.CoreLogger;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * 閉じるボタンです。背景はアセットの画像で、その上に "Close" を表示します。
 */
final class CloseButton extends TextView implements View.OnClickListener {
    interface ClickCallback {
        @UiThread
        void onClose();
    }

    /**
     * Receives every tap; the view itself holds no close logic.
     */
    private final ClickCallback callback;

    private CloseButton(@NonNull final VAMPPlayerActivity context, @NonNull final String assetName,
                        @NonNull final ClickCallback callback) {
        super(context);
        this.callback = callback;
        setText("Close");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // try-with-resources closes the asset stream after decoding. A missing or unreadable asset
        // is logged and replaced by a dark gray background, so the button stays visible.
        try (InputStream in = context.getAssets().open(assetName)) {
            ViewUtils.setBackground(this, new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in)));
        } catch (final IOException e) {
            CoreLogger.error("Failed to load " + assetName + ": " + e.getMessage());
            setBackgroundColor(Color.DKGRAY);
        }
        setOnClickListener(this);
    }

    @NonNull
    static CloseButton create(@NonNull final FrameLayout parent, @NonNull final VAMPPlayerActivity context,
                              @NonNull final String assetName, final float density, final int gravity,
                              @NonNull final ClickCallback callback) {
        final CloseButton button = new CloseButton(context, assetName, callback);
        // The size is 36 density-independent pixels, so density 2.0 gives 72 by 72 pixels; the
        // cast drops fractions, for example 36 × 1.33 = 47.88 becomes 47.
        final int size = (int) (36 * density);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = gravity;
        parent.addView(button, lp);
        return button;
    }

    @Override
    public void onClick(@NonNull final View v) {
        callback.onClose();
    }
}
