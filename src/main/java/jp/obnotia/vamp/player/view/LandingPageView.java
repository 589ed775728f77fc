/*
 * WebView with JavaScript enabled that shows a landing page. open clears the URL trail, records
 * and logs the first URL, and loads it. UrlLog builds an "a > b > c" trail and logs it in full on
 * each add.
 */
package jp.obnotia.vamp.player.view;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import jp.obnotia.vamp.core.logging.CoreLogger;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * 広告の遷移先の Web ページを表示する WebView です。Web 以外のリンクは LandingWebViewClient が外部アプリで開きます。
 */
final class LandingPageView extends WebView {
    // 遷移した URL の記録です。追加のたびにログへ出力します。
    static final class UrlLog {
        private final StringBuilder urls = new StringBuilder();

        void reset(@NonNull final String first) {
            urls.setLength(0);
            urls.append(first);
        }

        void add(@NonNull final String url) {
            // The separator goes only between entries: adding "a" and then "b" logs "a" and then
            // "a > b".
            if (urls.length() > 0) {
                urls.append(" > ");
            }
            urls.append(url);
            CoreLogger.info("landing page: " + urls);
        }
    }

    final UrlLog urlLog = new UrlLog();

    @SuppressLint("SetJavaScriptEnabled")
    LandingPageView(@NonNull final VAMPPlayerActivity context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new LandingWebViewClient(this, context));
    }

    void open(@NonNull final String url) {
        // Resetting to "" empties the log, so the following add writes the URL without a leading "
        // > ".
        urlLog.reset("");
        urlLog.add(url);
        loadUrl(url);
    }
}
