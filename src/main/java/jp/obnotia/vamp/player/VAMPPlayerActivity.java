/*
 * Full-screen activity that reads a serialized VAMPPlayerAd from the launching intent under
 * AD_KEY. It sets a VideoPlayerView built from that ad as its whole content and releases the
 * view's player when destroyed.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import jp.obnotia.vamp.core.logging.CoreLogger;
import jp.obnotia.vamp.player.view.VideoPlayerView;

/**
 * 動画広告を全画面で再生する Activity です。Intent の AD_KEY に {@link VAMPPlayerAd} を受け取ります。
 */
public final class VAMPPlayerActivity extends Activity {
    public static final String AD_KEY = "jp.obnotia.vamp.player.AdKey";

    private VideoPlayerView playerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the title bar is removed before
        // any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final VAMPPlayerAd ad = (VAMPPlayerAd) getIntent().getSerializableExtra(AD_KEY);
        // Without an ad the activity logs and finishes at once, leaving playerView null.
        if (ad == null) {
            CoreLogger.error("VAMPPlayerAd is null.");
            finish();
            return;
        }
        playerView = new VideoPlayerView(this, ad);
        setContentView(playerView);
    }

    @Override
    protected void onDestroy() {
        // playerView is null when onCreate ended early, hence the check.
        if (playerView != null) {
            playerView.release();
        }
        super.onDestroy();
    }
}
