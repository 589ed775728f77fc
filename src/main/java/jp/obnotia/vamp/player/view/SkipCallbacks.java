/*
 * Forwards an ActionButton tap to onActionClicked on the shared listener with no skip handling of
 * its own, the same as InstallCallbacks and FallbackCallbacks.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * VAST のアクションボタンのタップをアクションとして通知します。
 */
final class SkipCallbacks implements ActionButton.ClickCallback {
    private final OverlayCallbacks callbacks;

    SkipCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onAction() {
        callbacks.listener.onActionClicked();
    }
}
