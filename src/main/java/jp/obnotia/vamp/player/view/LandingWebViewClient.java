/*
 * Watches navigation in the landing page's WebView: each requested URL is recorded in the owner's
 * urlLog, and a URL whose scheme is not the web scheme is handed to ExternalAppLauncher instead of
 * being loaded. The request-based callback and the older string-based one share the same private
 * decision, so both API paths behave alike.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import jp.obnotia.vamp.core.logging.CoreLogger;
import jp.obnotia.vamp.player.ExternalAppLauncher;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

final class LandingWebViewClient extends WebViewClient {
    @NonNull
    private final LandingPageView owner;

    @NonNull
    private final Context context;

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        final String url = request.getUrl().toString();
        // Recording happens before the decision, so URLs opened in another app are logged too.
        owner.urlLog.reset("");
        owner.urlLog.add(url);
        // Returning true keeps the WebView from loading a URL already opened outside; otherwise
        // the default handling decides.
        if (this.shouldOverrideUrlLoading(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        owner.urlLog.reset("");
        owner.urlLog.add(url);
        if (this.shouldOverrideUrlLoading(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    // Web 以外のスキームは外部アプリで開き、開いた場合に true を返します。
    private boolean shouldOverrideUrlLoading(@NonNull final String url) {
        // Stays false when parsing or launching fails; the error is logged and the WebView then
        // handles the URL itself.
        boolean delivered = false;
        try {
            final LandingPage landingPage = new LandingPage(url);
            final boolean isWeb =
                landingPage.scheme == LandingPage.SchemeType.WEB;
            if (!isWeb) {
                ExternalAppLauncher.launch(context, landingPage);
                delivered = true;
            }
        } catch (final LandingPage.CanNotInstantiateException |
                       ExternalAppLauncher.NotLaunchException exp) {
            CoreLogger.error(exp.toString());
        }

        return delivered;
    }

    LandingWebViewClient(@NonNull final LandingPageView owner, @NonNull final VAMPPlayerActivity context) {
        super();
        this.owner = owner;
        this.context = context;
    }
}
