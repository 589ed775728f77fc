/*
 * Plays the ad's VAST video with MediaPlayer on a SurfaceView and lays the overlay over it. The
 * constructor adds the surface, builds the overlay with this view as its listener, then prepares
 * the player asynchronously. onPrepared starts playback and a main-thread Runnable refreshes the
 * countdown every 200 ms. Completion, or a missing video, switches the overlay to its end state.
 * The owning activity calls release to stop the polling and free the player.
 */
package jp.obnotia.vamp.player.view;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import jp.obnotia.vamp.core.logging.CoreLogger;
import jp.obnotia.vamp.core.vast.VastVideo;
import jp.obnotia.vamp.player.ExternalAppLauncher;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;

/**
 * 広告の動画を端末のプレイヤーで再生し、その上に {@link AdOverlayView} を重ねるビューです。
 * 再生の状態をオーバーレイへ伝え、オーバーレイの操作を処理します。
 */
public final class VideoPlayerView extends FrameLayout implements AdOverlayView.OverlayListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    private static final long PROGRESS_INTERVAL_MILLIS = 200;

    private final VAMPPlayerActivity activity;
    private final VAMPPlayerAd ad;
    private final boolean installable;
    private final AdOverlayView overlay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null when the ad has no video or after release; every use checks for null first.
     */
    @Nullable
    private MediaPlayer player;
    private boolean muted = false;

    // 再生中は残り秒数をカウントダウンへ反映します。
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                // Rounds up, so a 10000 ms video at 8300 ms leaves 1.7 s and shows 2; a position
                // past the duration gives a negative value that max turns into 0.
                final int remaining = (int) Math.ceil((player.getDuration() - player.getCurrentPosition()) / 1000.0);
                overlay.updateCountDown(Math.max(0, remaining), false);
                // Reschedules only while playing, so a pause or the end of playback stops the
                // loop; only onPlayerReady posts it again.
                handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
            }
        }
    };

    public VideoPlayerView(@NonNull final VAMPPlayerActivity activity, @NonNull final VAMPPlayerAd ad) {
        super(activity);
        this.activity = activity;
        this.ad = ad;
        // Computed once and passed both to the overlay at creation and to showEndState at the end
        // of playback.
        this.installable = ad.landingPage.isPresent() && ad.landingPage.get().isInstallable();

        final SurfaceView surface = new SurfaceView(activity);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the surface, so the overlay sits above the video in drawing order.
        overlay = AdOverlayView.create(this, activity, ad.imarkLabel, ad.imarkUrl, installable, ad, new OverlayCallbacks(this));

        final VastVideo video = ad.vastAd.getVideo();
        // 再生する動画が無い広告は、すぐに終了状態にして閉じられるようにします。
        if (video == null) {
            // Posting runs onVideoEnd after construction instead of inside it; player stays null
            // here, so the playback handlers skip their player calls.
            post(new Runnable() {
                @Override
                public void run() {
                    onVideoEnd();
                }
            });
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // On an IOException the error is only logged and prepareAsync is skipped, so onPrepared
        // does not follow.
        try {
            player.setDataSource(activity, Uri.parse(video.getMediaUrl()));
            player.prepareAsync();
        } catch (final IOException e) {
            CoreLogger.error("Failed to open the video: " + e.getMessage());
        }
    }

    // 画面の回転に合わせてオーバーレイの余白を更新します。
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        overlay.updatePadding(newConfig.orientation);
    }

    public void release() {
        // Stops the countdown loop, then frees the player; setting it to null makes later
        // callbacks skip playback calls, and a second release does nothing.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        onPlayerReady();
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        onVideoEnd();
    }

    @Override
    public void surfaceCreated(@NonNull final SurfaceHolder holder) {
        // Attaches the video output once the surface exists; with no video there is no player to
        // attach.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull final SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void onPlayerReady() {
        if (player != null) {
            player.start();
            handler.post(progress);
        }
    }

    @Override
    public void onVideoEnd() {
        // Stops the countdown loop and sets the display to 0, even if the last tick showed 1.
        handler.removeCallbacks(progress);
        overlay.updateCountDown(0, false);
        // 再生後はアクションの文言を既定のもの（スキップ状態でない）に戻します。
        overlay.updateActionText(false);
        overlay.showEndState(installable);
    }

    @Override
    public void onSoundButtonClicked() {
        // The mute state flips even without a player, so the button still toggles for an ad with
        // no video.
        muted = !muted;
        if (player != null) {
            final float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
        if (muted) {
            overlay.disableSoundButton();
        } else {
            overlay.enableSoundButton();
        }
    }

    @Override
    public void onCloseClicked() {
        activity.finish();
    }

    // Web ページは動画を止めてこのビューの上に開き、それ以外のスキームは外部アプリで開きます。
    @Override
    public void onActionClicked() {
        // Without a landing page an action tap does nothing.
        if (!ad.landingPage.isPresent()) {
            return;
        }
        final LandingPage landingPage = ad.landingPage.get();
        if (landingPage.scheme == LandingPage.SchemeType.WEB) {
            // The isPlaying check keeps pause away from states where MediaPlayer does not accept
            // it, such as before start.
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            final LandingPageView page = new LandingPageView(activity);
            // Added as the last child, so the page is drawn over both the surface and the overlay.
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.open(landingPage.url);
            return;
        }
        // If no app handles the link, the failure is only logged and playback continues as before.
        try {
            ExternalAppLauncher.launch(activity, landingPage);
        } catch (final ExternalAppLauncher.NotLaunchException e) {
            CoreLogger.error(e.toString());
        }
    }

    @Override
    public void onImarkClicked(@Nullable final String url) {
        try {
            // String.valueOf turns a null url into the text "null" instead of passing null to
            // Uri.parse; if no app opens it, the failure is only logged.
            ExternalAppLauncher.launch(activity, String.valueOf(url));
        } catch (final ExternalAppLauncher.NotLaunchException e) {
            CoreLogger.error(e.toString());
        }
    }

    @Override
    public void onCountDownFinished() {
        // Only traces the call; the countdown reaching zero changes nothing else here.
        CoreLogger.trace();
    }
}
