/*
 * ActionButton callback that forwards the tap to onActionClicked on the shared listener, the same
 * as InstallCallbacks and SkipCallbacks.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * VAST の動画が無い広告のアクションボタンのタップをアクションとして通知します。
 */
final class FallbackCallbacks implements ActionButton.ClickCallback {
    private final OverlayCallbacks callbacks;

    FallbackCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onAction() {
        callbacks.listener.onActionClicked();
    }
}
