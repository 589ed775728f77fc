/*
 * Forwards the countdown's finish notice to onCountDownFinished on the shared OverlayCallbacks
 * listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * カウントダウンの終了を通知します。
 */
final class CountDownCallbacks implements CountDownView.CountDownListener {
    private final OverlayCallbacks callbacks;

    CountDownCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCountDownFinished() {
        callbacks.listener.onCountDownFinished();
    }
}
