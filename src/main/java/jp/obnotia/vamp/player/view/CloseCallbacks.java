/*
 * Turns a close-button tap into onCloseClicked on the shared OverlayCallbacks listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * 閉じるボタンのタップを通知します。
 */
final class CloseCallbacks implements CloseButton.ClickCallback {
    private final OverlayCallbacks callbacks;

    CloseCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClose() {
        callbacks.listener.onCloseClicked();
    }
}
