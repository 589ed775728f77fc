/*
 * Forwards a tap on the CtaButton to onActionClicked on the shared OverlayCallbacks listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * CTA のタップをアクションとして通知します。
 */
final class CtaCallbacks implements CtaButton.ClickCallback {
    private final OverlayCallbacks callbacks;

    CtaCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCta() {
        callbacks.listener.onActionClicked();
    }
}
