/*
 * Forwards a sound-button tap to onSoundButtonClicked on the shared OverlayCallbacks listener.
 */
package jp.obnotia.vamp.player.view;

import androidx.annotation.NonNull;

/**
 * 音声ボタンのタップを通知します。
 */
final class SoundCallbacks implements SoundButtonArea.SoundButtonListener {
    private final OverlayCallbacks callbacks;

    SoundCallbacks(@NonNull final OverlayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onSoundButtonClicked() {
        callbacks.listener.onSoundButtonClicked();
    }
}
