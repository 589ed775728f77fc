/*
 * Starts VAMPPlayerActivity under Robolectric on a VAMPPlayerAd built by ad() and checks the
 * overlay views it shows as playback time passes. setUp gives the video URL a 5000 ms length in
 * ShadowMediaPlayer, and idle() moves the main looper's clock, which drives the countdown and then
 * the end state. all() and one() find views by class in the view tree. overlay() builds an extra
 * AdOverlayView for another ad on an already started player, so one activity can test many ad
 * variants. The last test reaches the landing page's WebViewClient through the WebView shadow.
 */
package jp.obnotia.vamp.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.obnotia.vamp.core.utils.OptionalValue;
import jp.obnotia.vamp.core.vast.VastAd;
import jp.obnotia.vamp.core.vast.VastVideo;
import jp.obnotia.vamp.measurement.Measurement;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;

@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerActivityTest {
    private static final String VIDEO = "https://cdn.example.com/ad.mp4";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.game";

    @Before
    public void setUp() {
        // This gives the source a 5000 ms duration and no preparation delay, so the video ends
        // once 5000 ms have been idled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)),
            new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static VAMPPlayerAd ad(int type, boolean labels, String landingPage, String installLabel) throws Exception {
        // Type 0 gives an ad with no VastVideo. Any other type goes into VastVideo together with
        // the Install and After the ad texts that the tests read back. labels gives an optional en
        // value or none.
        VastVideo video = type == 0 ? null : new VastVideo(VIDEO, "Install", "After the ad", type, false);
        return new VAMPPlayerAd(new VastAd(video), labels ? OptionalValue.of("en") : OptionalValue.<String>empty(),
            landingPage == null ? OptionalValue.<LandingPage>empty() : OptionalValue.of(new LandingPage(landingPage)),
            null, "https://example.com/privacy", 5, installLabel);
    }

    static ActivityController<VAMPPlayerActivity> start(VAMPPlayerAd ad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VAMPPlayerActivity.class)
            .putExtra(VAMPPlayerActivity.AD_KEY, ad);
        // setup() runs create, start and resume. idle(0) then runs the tasks already due without
        // moving the clock.
        ActivityController<VAMPPlayerActivity> controller = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first, a parent before its children and children in index order, so the tests' get(0)
     * and get(1) depend on layout order.
     */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof check in the loop condition stops the descent at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Throws IndexOutOfBoundsException when no view of that type exists.
     */
    static <T extends View> T one(View view, Class<T> type) {
        return all(view, type).get(0);
    }

    /** A second overlay for the ad on a started player, with a listener that records its calls. */
    static AdOverlayView overlay(VAMPPlayerActivity activity, VAMPPlayerAd ad, boolean installable) {
        return AdOverlayView.create(new android.widget.FrameLayout(activity), activity, null, null, installable, ad,
            new OverlayCallbacks(one(activity.getWindow().getDecorView(), VideoPlayerView.class)));
    }

    @Test
    public void playsTheAdUnderTheOverlayToItsEndState() throws Exception {
        ActivityController<VAMPPlayerActivity> controller = start(ad(3, true, STORE, "Install now"));
        VAMPPlayerActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        AdOverlayView overlay = one(root, AdOverlayView.class);
        List<ActionButton> actions = all(root, ActionButton.class);
        // With an install label and an installable ad there are two ActionButtons. The first is
        // the install button and the second the action button.
        ActionButton install = actions.get(0);
        ActionButton action = actions.get(1);
        // Before any time passes, the countdown shows 5 and the close, install and action buttons
        // are hidden.
        assertEquals("5", one(root, CountDownView.class).getText().toString());
        assertEquals(View.INVISIBLE, one(root, CloseButton.class).getVisibility());
        assertEquals(View.INVISIBLE, install.getVisibility());
        assertEquals(View.INVISIBLE, action.getVisibility());
        assertEquals("After the ad", action.getText().toString());
        assertEquals("i", one(root, ImarkButton.class).getText().toString());

        // After 2600 ms the countdown reads 3. The sound button then flips its text between Muted
        // and Sound on each click.
        idle(2600);
        assertEquals("3", one(root, CountDownView.class).getText().toString());
        SoundButtonArea sound = one(root, SoundButtonArea.class);
        sound.performClick();
        assertEquals("Muted", sound.getText().toString());
        sound.performClick();
        assertEquals("Sound", sound.getText().toString());

        // 3000 ms more makes 5600 in all, past the 5000 ms length from setUp. The end state then
        // shows close and action, hides the countdown and sound, and switches the action text to
        // the video's Install with white text.
        idle(3000);
        assertEquals(View.VISIBLE, one(root, CloseButton.class).getVisibility());
        assertEquals(View.INVISIBLE, one(root, CountDownView.class).getVisibility());
        assertEquals(View.INVISIBLE, sound.getVisibility());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Install", action.getText().toString());
        assertEquals(Color.WHITE, action.getCurrentTextColor());
        assertEquals("install", one(root, CtaButton.class).getContentDescription());

        // The header measurement wraps a view whose parent is the overlay's first child. The close
        // button measures as itself. This ad gives no CTA measurement.
        assertEquals(overlay.getChildAt(0), overlay.createMeasurement(Measurement.MeasurementTarget.HEADER_VIEW).view.getParent());
        assertEquals(one(root, CloseButton.class), overlay.createMeasurement(Measurement.MeasurementTarget.CLOSE_BUTTON).view);
        assertNull(overlay.createMeasurement(Measurement.MeasurementTarget.CTA_BUTTON));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // After the change to landscape, the sound button's parent has a top padding of 18 px.
        assertEquals(18, ((View) one(root, SoundButtonArea.class).getParent()).getPaddingTop());

        action.performClick();
        // Clicking the action logs the store URL under the VAMP tag and opens exactly one
        // LandingPageView. The close button then finishes the activity.
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream().anyMatch(l -> l.msg.equals("landing page: " + STORE)));
        assertEquals(1, all(root, LandingPageView.class).size());
        one(root, CloseButton.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionLabelsComeFromVastLabelsOrTheLocaleAndFollowTheSkipState() throws Exception {
        VAMPPlayerActivity activity = start(ad(3, true, STORE, "Install now")).get();
        // With a VAST video and installable true, a missing label source or an empty install label
        // leaves only one ActionButton.
        assertEquals(1, all(overlay(activity, ad(3, false, STORE, "Install now"), true), ActionButton.class).size());
        assertEquals(1, all(overlay(activity, ad(3, true, STORE, ""), true), ActionButton.class).size());
        // With no video, a Play Store landing page still gives one button labelled GET, while a
        // plain web URL gives none.
        assertEquals("GET", one(overlay(activity, ad(0, false, STORE, ""), false), ActionButton.class).getText().toString());
        assertEquals(0, all(overlay(activity, ad(0, false, "https://example.com/", ""), false), ActionButton.class).size());
        Locale.setDefault(Locale.JAPAN);
        // With the default locale set to Japanese and no VAST labels, the text comes from the
        // Japanese resources.
        assertEquals("広告の後に移動します", one(overlay(activity, ad(0, false, STORE, ""), true), ActionButton.class).getText().toString());

        AdOverlayView overlay = overlay(activity, ad(3, true, null, ""), false);
        ActionButton action = one(overlay, ActionButton.class);
        assertEquals("Install", action.getText().toString());
        // updateActionText(true) switches to the After the ad label and black text, where the end
        // state had Install in white.
        overlay.updateActionText(true);
        assertEquals("After the ad", action.getText().toString());
        assertEquals(Color.BLACK, action.getCurrentTextColor());
        // Without labels, this call is only expected not to throw.
        overlay(activity, ad(3, false, null, ""), false).updateActionText(true);
    }

    @Test
    public void actionButtonPaddingScalesWithTheVastTypeAndTheScreen() throws Exception {
        // xxhdpi is 3 px per dp. The expected top paddings grow by 9 px per type, from 42 at type
        // 1 to 78 at type 5, which is 3 dp per type.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        VAMPPlayerActivity activity = start(ad(3, true, STORE, "")).get();
        int[] padding = {42, 51, 60, 69, 78};
        for (int type = 1; type <= 5; type++) {
            assertEquals(padding[type - 1], one(overlay(activity, ad(type, true, STORE, ""), false), ActionButton.class).getPaddingTop());
        }
    }

    @Test
    public void endStateShowsTheButtonsTheAdCallsFor() throws Exception {
        VAMPPlayerActivity activity = start(ad(3, true, STORE, "Install now")).get();
        AdOverlayView overlay = overlay(activity, ad(3, false, STORE, "Install now"), true);
        // An installable ad without labels shows both its ActionButton and the CTA in the end
        // state.
        overlay.showEndState(true);
        assertEquals(View.VISIBLE, one(overlay, ActionButton.class).getVisibility());
        assertEquals(View.VISIBLE, one(overlay, CtaButton.class).getVisibility());

        overlay = overlay(activity, ad(3, true, STORE, "Install now"), false);
        // With labels and not installable, the end state hides the CTA and the first ActionButton
        // but shows the second.
        overlay.showEndState(false);
        assertEquals(View.INVISIBLE, one(overlay, CtaButton.class).getVisibility());
        assertEquals(View.INVISIBLE, all(overlay, ActionButton.class).get(0).getVisibility());
        assertEquals(View.VISIBLE, all(overlay, ActionButton.class).get(1).getVisibility());

        overlay = overlay(activity, ad(3, false, null, ""), false);
        // With no landing page the CTA stays hidden and the close button shows.
        overlay.showEndState(false);
        assertEquals(View.INVISIBLE, one(overlay, CtaButton.class).getVisibility());
        assertEquals(View.VISIBLE, one(overlay, CloseButton.class).getVisibility());
        overlay.updatePadding(Configuration.ORIENTATION_PORTRAIT);
        // In portrait, the close button's parent gets a top padding of 15 px.
        assertEquals(15, ((View) one(overlay, CloseButton.class).getParent()).getPaddingTop());
    }

    @Test
    public void landingPageKeepsWebLinksAndOpensOtherSchemesInTheirApp() throws Exception {
        VAMPPlayerActivity activity = start(ad(3, true, "https://example.com/lp", "")).get();
        View root = activity.getWindow().getDecorView();
        // With an https landing page, the CTA opens a LandingPageView loaded at that URL.
        one(root, CtaButton.class).performClick();
        LandingPageView page = one(root, LandingPageView.class);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals("https://example.com/lp", shadowOf(page).getLastLoadedUrl());

        // Web links stay in the WebView (false) and are logged. A market: link is handed to an
        // activity (true).
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.com/next"));
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream().anyMatch(l -> l.msg.equals("landing page: https://example.com/next")));
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // A string that is no URL is not overridden and logs CanNotInstantiateException.
        assertFalse(client.shouldOverrideUrlLoading(page, "no url"));
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream().anyMatch(l -> l.msg.contains("CanNotInstantiateException")));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // an unknown scheme also ends with false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(page, "unknownapp://open"));
    }
}
