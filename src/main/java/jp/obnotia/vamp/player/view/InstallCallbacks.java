/*
 * ActionButton callback for the install button; like the other ActionButton callbacks it forwards
 * to onActionClicked on the shared listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * フッターのインストールボタンのタップをアクションとして通知します。
 */
final class InstallCallbacks implements ActionButton.ClickCallback {
    private final OverlayCallbacks callbacks;

    InstallCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onAction() {
        callbacks.listener.onActionClicked();
    }
}
