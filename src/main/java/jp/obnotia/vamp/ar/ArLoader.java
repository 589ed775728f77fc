/*
 * Holds the model URL, button label, external URL and scale, and starts the model load through
 * Sceneform classes looked up by name at run time. Both public load methods build the renderable
 * the same way and differ only in the callback they attach: RenderableLoadCallback for AR mode and
 * LoadProgressCallback for 3D mode. Any lookup or invocation failure reaches the caller as the
 * declared checked exceptions.
 */
package jp.obnotia.vamp.ar;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;

import jp.obnotia.vamp.ar.view.LoadProgressCallback;
import jp.obnotia.vamp.ar.view.RenderableLoadCallback;

/**
 * AR 表示する3Dモデルの取得元と、画面のボタンの設定です。
 * モデルは Sceneform の ModelRenderable をリフレクション経由で作成します。
 */
public final class ArLoader implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not checked at construction; it is parsed with Uri.parse on each load.
     */
    private final String modelUrl;
    private final String buttonLabel;
    private final String externalUrl;
    /**
     * Stored as given, with no range check.
     */
    private final float scale;

    public ArLoader(final String modelUrl, final String buttonLabel, final String externalUrl, final float scale) {
        this.modelUrl = modelUrl;
        this.buttonLabel = buttonLabel;
        this.externalUrl = externalUrl;
        this.scale = scale;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public float getScale() {
        return scale;
    }

    // AR モード用: 読み込み結果は callback にメインスレッドで渡されます。
    public void load(final Context context, final RenderableLoadCallback callback)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // handle calls the callback on both success and failure, passing the renderable or the
        // throwable with the other argument null. The future that handle returns is not kept.
        buildRenderable(context).handle(callback);
    }

    // 3D モード用: 読み込み後に callback がモデルの回転を開始します。
    public void loadRenderable(final Context context, final LoadProgressCallback callback)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        buildRenderable(context).handle(callback);
    }

    @SuppressWarnings("unchecked")
    private CompletableFuture<Object> buildRenderable(final Context context)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Both classes are found by name, so Sceneform is not needed at compile time. If it is
        // absent, ClassNotFoundException reaches the caller.
        final Class<?> modelRenderableClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable");
        final Class<?> builderClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable$Builder");

        // builder() is static, so invoke gets null as its receiver. setSource is called for its
        // effect on the builder and its return value is ignored; build then returns the future of
        // the model.
        final Object builder = modelRenderableClass.getMethod("builder").invoke(null);
        builderClass.getMethod("setSource", Context.class, Uri.class).invoke(builder, context, Uri.parse(modelUrl));
        return (CompletableFuture<Object>) builderClass.getMethod("build").invoke(builder);
    }
}
