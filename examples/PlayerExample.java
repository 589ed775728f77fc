/*
 * Plays a video ad through VAMPPlayerActivity under Robolectric and prints the visible overlay
 * text once per second. The video file holds 1024 zero bytes. ShadowMediaPlayer is told that this
 * data source lasts 6000 ms with a 100 ms preparation delay, so the activity's MediaPlayer behaves
 * as if the file held a 6 second video. After the loop, the action button is clicked and the tree
 * is searched for a visible landing page view.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.obnotia.vamp.core.utils.OptionalValue;
import jp.obnotia.vamp.core.vast.VastAd;
import jp.obnotia.vamp.core.vast.VastVideo;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;

/**
 * Does the ad SDK's part for the video player: builds an ad (a 6 second video file, VAST labels,
 * an installable landing page) and starts VAMPPlayerActivity. Robolectric's media player shadow
 * plays the file as the device's decoder would; prints what the overlay shows each second to the
 * end, then taps the action button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    /**
     * Concatenates, in depth-first order, a [ClassName "text"] entry for each TextView that is
     * VISIBLE and whose ancestors are shown too. Because isShown checks ancestors, a visible label
     * inside a hidden container is left out. Returns an empty string when nothing qualifies.
     */
    private static String overlay(View view) {
        StringBuilder shown = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.isShown()) {
            shown.append(" [").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\"]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown.append(overlay(((ViewGroup) view).getChildAt(i)));
        }
        return shown.toString();
    }

    /**
     * A match below the starting view counts only when it is VISIBLE; a hidden match is passed
     * over and the search goes on to later siblings. The starting view itself is returned on a
     * name match whatever its visibility.
     */
    private static View find(View view, String className) {
        if (view.getClass().getSimpleName().equals(className)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), className);
            if (found != null && found.getVisibility() == View.VISIBLE) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        Uri uri = Uri.fromFile(video);
        // The shadow looks up media info by data source, so the key is built from the same URI
        // that is given to VastVideo.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
            new ShadowMediaPlayer.MediaInfo(6000, 100));

        // OptionalValue.of rejects null, so the language and the landing page are both present in
        // this ad.
        VAMPPlayerAd ad = new VAMPPlayerAd(
            new VastAd(new VastVideo(uri.toString(), "Install", "Install after the ad", 3, true)),
            OptionalValue.of("en"),
            OptionalValue.of(new LandingPage("https://play.google.com/store/apps/details?id=com.example.game")),
            "AdChoices", "https://example.com/privacy", 6, "Install now");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VAMPPlayerActivity.class)
            .putExtra(VAMPPlayerActivity.AD_KEY, ad);
        VAMPPlayerActivity activity = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Eight samples, at 0 s through 7 s, each taken before the clock advances by one second.
        // The last one falls after the 6 second duration, so the state after playback is printed
        // too.
        for (int second = 0; second <= 7; second++) {
            System.out.println(second + "s:" + overlay(root));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Since find skips hidden matches below the root, this click reaches a visible
        // ActionButton only.
        find(root, "ActionButton").performClick();
        // The landing page counts as open only when a visible LandingPageView is somewhere in the
        // tree.
        System.out.println("after the action button:" + overlay(root)
            + (find(root, "LandingPageView") != null ? " [the landing page is open]" : ""));
    }
}
