/*
 * Serves as the handle callback of the 3D-mode load. The progress bar is removed in both outcomes.
 * An error is logged and leaves the view without a model; on success the renderable is stored
 * before startSpin is called. Any exception from startSpin is logged, not rethrown, so the future
 * returned by handle completes normally.
 */
package jp.obnotia.vamp.ar.view;

import android.widget.ProgressBar;

import java.util.function.BiFunction;

import jp.obnotia.vamp.core.logging.CoreLogger;

/**
 * 3D モードのモデル読み込み結果を受け取ります。成功時はモデルを保持して回転を開始します。
 */
public final class LoadProgressCallback implements BiFunction<Object, Throwable, Void> {
    private final ArSceneView view;
    private final ProgressBar progressBar;

    LoadProgressCallback(final ArSceneView view, final ProgressBar progressBar) {
        this.view = view;
        this.progressBar = progressBar;
    }

    @Override
    public Void apply(final Object renderable, final Throwable error) {
        view.removeView(progressBar);
        if (error != null) {
            CoreLogger.error("Failed to load the model: " + error);
            return null;
        }
        view.renderable = renderable;
        try {
            view.startSpin();
        } catch (final Exception e) {
            CoreLogger.error(e.getMessage());
        }
        return null;
    }
}
