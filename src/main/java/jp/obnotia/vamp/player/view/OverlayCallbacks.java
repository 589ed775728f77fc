/*
 * Wraps a single OverlayListener; VideoPlayerView passes itself as that listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * オーバーレイの子ビューの通知先です。各 *Callbacks がそれぞれの子ビューの通知を listener へ渡します。
 */
final class OverlayCallbacks {
    @NonNull
    final AdOverlayView.OverlayListener listener;

    OverlayCallbacks(@NonNull final AdOverlayView.OverlayListener listener) {
        this.listener = listener;
    }
}
