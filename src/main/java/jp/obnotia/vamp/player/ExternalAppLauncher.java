/*
 * Opens a URL with whatever app handles it by sending an ACTION_VIEW intent. Both public overloads
 * parse the text to a Uri and share one private launch. That launch turns a missing handler into
 * the checked NotLaunchException.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * URL をそれを開くアプリ（ブラウザ、ストア、各アプリ）で開きます。
 */
public final class ExternalAppLauncher {
    /**
     * Carries the ActivityNotFoundException as its cause.
     */
    public static final class NotLaunchException extends Exception {
        NotLaunchException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    private ExternalAppLauncher() {
    }

    public static void launch(@NonNull final Context context, @NonNull final String url) throws NotLaunchException {
        launch(context, Uri.parse(url));
    }

    public static void launch(@NonNull final Context context, @NonNull final LandingPage landingPage) throws NotLaunchException {
        launch(context, Uri.parse(landingPage.url));
    }

    // target 34 のパッケージ可視性では事前の resolve が誤るため、起動の失敗で判定します。
    private static void launch(final Context context, final Uri uri) throws NotLaunchException {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity context does not need it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            throw new NotLaunchException("No app opens " + uri, e);
        }
    }
}
