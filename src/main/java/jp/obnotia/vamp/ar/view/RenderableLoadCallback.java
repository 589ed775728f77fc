/*
 * Serves as the handle callback of the AR-mode load. The progress bar is removed whether loading
 * succeeded or not, and the renderable is stored in the container only on success. On failure the
 * error is logged and the container's renderable is left as it was. It always returns null.
 */
package jp.obnotia.vamp.ar.view;

import android.widget.ProgressBar;

import java.util.function.BiFunction;

import jp.obnotia.vamp.core.logging.CoreLogger;

/**
 * AR モードのモデル読み込み結果を受け取ります。成功時はモデルを保持し、配置は次のトラッキング中のフレームで行われます。
 */
public final class RenderableLoadCallback implements BiFunction<Object, Throwable, Void> {
    private final ArSceneContainer container;
    private final ProgressBar progressBar;

    RenderableLoadCallback(final ArSceneContainer container, final ProgressBar progressBar) {
        this.container = container;
        this.progressBar = progressBar;
    }

    @Override
    public Void apply(final Object renderable, final Throwable error) {
        container.removeView(progressBar);
        if (error != null) {
            CoreLogger.error("Failed to load the model: " + error);
        } else {
            container.renderable = renderable;
        }
        return null;
    }
}
