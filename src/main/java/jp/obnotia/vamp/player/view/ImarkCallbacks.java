/*
 * Passes an ImarkButton tap, with its possibly null URL, straight to onImarkClicked on the shared
 * OverlayCallbacks listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * i マークのタップを、開く URL とともに通知します。
 */
final class ImarkCallbacks implements ImarkButton.ImarkListener {
    private final OverlayCallbacks callbacks;

    ImarkCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onImarkClicked(@Nullable final String url) {
        callbacks.listener.onImarkClicked(url);
    }
}
