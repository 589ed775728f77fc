// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): a 3D model.
// build reads the model's source through the ContentResolver (file, content and resource URIs) on
// the main looper, and completes with the model or with the error that reading gave.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    /** The model as read from its source. */
    private final byte[] data;

    private ModelRenderable(byte[] data) {
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.context = context;
            this.source = source;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            final CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                // The bytes are read but not parsed, so any readable source completes; Sceneform
                // fails on one that holds no model.
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    future.complete(new ModelRenderable(out.toByteArray()));
                } catch (IOException | RuntimeException e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        }
    }
}
