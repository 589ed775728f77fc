/*
 * Parsed ad destination URL. The constructor rejects empty or scheme-less input and sorts the
 * scheme into WEB, MARKET or APP. isInstallable later uses that type, plus the host and path, to
 * decide whether the link is a store app page. It is Serializable and held by VAMPPlayerAd.
 */
package jp.obnotia.vamp.player;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 広告の遷移先です。http と https は WEB、market はストア、それ以外はアプリのスキームです。
 */
public final class LandingPage implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SchemeType {
        WEB,
        MARKET,
        APP
    }

    public static final class CanNotInstantiateException extends Exception {
        CanNotInstantiateException(final String message) {
            super(message);
        }
    }

    @NonNull
    public final String url;

    @NonNull
    public final SchemeType scheme;

    public LandingPage(final String url) throws CanNotInstantiateException {
        if (TextUtils.isEmpty(url)) {
            throw new CanNotInstantiateException("url is null or empty.");
        }
        this.url = url;
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        // A relative string such as "example/page" parses with no scheme and is rejected here.
        if (TextUtils.isEmpty(scheme)) {
            throw new CanNotInstantiateException("not a url: " + url);
        }
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            if (TextUtils.isEmpty(uri.getHost())) {
                throw new CanNotInstantiateException("no host: " + url);
            }
            this.scheme = SchemeType.WEB;
        } else if (scheme.equalsIgnoreCase("market")) {
            this.scheme = SchemeType.MARKET;
        } else {
            this.scheme = SchemeType.APP;
        }
    }

    // ストアのアプリページ（market スキーム、または Google Play のアプリページ）なら true です。
    public boolean isInstallable() {
        final Uri uri = Uri.parse(url);
        // String.valueOf turns a null path into the text "null", so a play.google.com URL without
        // a path fails startsWith instead of throwing.
        return scheme == SchemeType.MARKET || (scheme == SchemeType.WEB
                && "play.google.com".equalsIgnoreCase(uri.getHost())
                && String.valueOf(uri.getPath()).startsWith("/store/apps"));
    }
}
