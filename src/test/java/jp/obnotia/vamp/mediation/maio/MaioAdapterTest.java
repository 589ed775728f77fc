/*
 * Drives MaioAdapter through prepare, load, show and destroy under Robolectric, and records every
 * Event it sends in one list to check their types and error details. setUp clears the static
 * initialized flags of both the adapter and the maio SDK, because static state outlives a single
 * test and each test must start uninitialised. types() idles the main looper before reading, so
 * events posted there are counted. The listener test builds MaioAdapter.MaioAdsListener directly
 * and calls its callbacks, which reaches the zone filtering and the error mapping without the SDK.
 */
package jp.obnotia.vamp.mediation.maio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;

@RunWith(RobolectricTestRunner.class)
public class MaioAdapterTest {
    private final List<Event> events = new ArrayList<>();
    private final MaioAdapter adapter = new MaioAdapter();
    private Activity activity;

    @Before
    public void setUp() {
        MaioAdapter.initialized = false;
        // The SDK's flag is set by reflection because the test cannot reach it otherwise.
        ReflectionHelpers.setStaticField(MaioAds.class, "initialized", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private boolean prepare(String zoneId, String mediaId) {
        // The map carries the zone id and the first argument the media id, as the refusal test
        // shows.
        return adapter.prepare(activity, new AdapterConfiguration(mediaId,
            Collections.singletonMap("zoneId", zoneId), true), events::add);
    }

    private List<Integer> types() {
        // Events posted to the main looper arrive only when it is idled, so every check of types
        // goes through here.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> types = new ArrayList<>();
        events.forEach(e -> types.add(e.type));
        return types;
    }

    private void assertLastError(int type, VAMPError error, String code) {
        Event event = events.get(events.size() - 1);
        assertEquals(type, event.type);
        assertEquals(error, event.errorInfo.error);
        assertEquals(code, event.errorInfo.adNetworkErrorCode);
    }

    @Test
    public void loadInitialisesMaioThenShowPlaysTheAdToItsClose() {
        assertTrue(prepare("zone-a", "media-1"));
        assertEquals(List.of("zone-a"), adapter.getAdNetworkAdIdentifiers());
        adapter.load(activity);
        // A first load on a fresh SDK gives one event, of type 1, and leaves the adapter ready.
        assertEquals(List.of(1), types());
        assertTrue(adapter.isReady());

        adapter.show(activity);
        // show adds types 4, 8 and 16 in that order, a full play up to the close.
        assertEquals(List.of(1, 4, 8, 16), types());

        // initialised, and the zone's one ad is used up
        adapter.load(activity);
        assertLastError(2, VAMPError.NO_ADSTOCK, null);
        // Index 4 is the fifth event, the failed load after the four events from the first load
        // and show. Its message names the canShow check.
        assertEquals("canShow:false", events.get(4).errorInfo.errorMessage);

        // initialised, and another zone's ad is ready at once
        List<Event> other = new ArrayList<>();
        MaioAdapter ready = new MaioAdapter();
        ready.prepare(activity, new AdapterConfiguration("media-1", Collections.singletonMap("zoneId", "zone-c"), false), other::add);
        ready.load(activity);
        // Called only to idle the looper, which delivers the second adapter's event into its own
        // list.
        types();
        assertEquals(1, other.get(0).type);
    }

    @Test
    public void prepareRefusesAnEmptyZoneOrMediaId() {
        assertFalse(prepare("", "media-1"));
        // A refused prepare leaves no ad identifiers.
        assertEquals(List.of(), adapter.getAdNetworkAdIdentifiers());
        assertFalse(prepare("zone-a", null));
    }

    @Test
    public void loadAndShowFailAfterAFailedPrepareOrWithoutAnActivity() {
        prepare("", "media-1");
        adapter.show(activity);
        // show after a failed prepare reports the zone id check as the first event.
        assertEquals("zoneId is null or empty.", events.get(0).errorInfo.errorMessage);
        adapter.load(activity);
        assertLastError(2, VAMPError.INVALID_PARAMETER, null);
        assertEquals("adapterConfiguration, mediaId is null or empty.", events.get(1).errorInfo.errorMessage);

        prepare("zone-a", "media-1");
        // The Application is not an Activity, so load fails with NEED_ACTIVITY even after a good
        // prepare.
        adapter.load(activity.getApplication());
        assertLastError(2, VAMPError.NEED_ACTIVITY, null);
    }

    @Test
    public void destroyedAdapterHearsNothingMore() {
        prepare("zone-b", "media-1");
        adapter.load(activity);
        // destroy comes before the looper is idled, so the load's posted event must be dropped and
        // the list stays empty.
        adapter.destroy();
        assertEquals(List.of(), types());
    }

    @Test
    public void listenerReportsSkipEarlyCloseAndFailuresOfItsOwnZoneOnly() {
        prepare("zone-a", "media-1");
        // Built directly on the adapter, so its callbacks can be called without the SDK.
        MaioAdapter.MaioAdsListener listener = new MaioAdapter.MaioAdsListener(adapter);
        listener.onStartedAd("zone-b");
        listener.onClosedAd("zone-b");
        listener.onFailed(FailNotificationReason.VIDEO, "zone-b");
        listener.onFailed(FailNotificationReason.VIDEO, "");
        // Callbacks for another zone or for an empty zone id add nothing.
        assertEquals(List.of(), types());

        listener.onClosedAd("zone-a");
        // A close on its own zone before any finish gives type 18 with USER_CANCEL.
        assertLastError(18, VAMPError.USER_CANCEL, null);
        listener.onFinishedAd(5, true, 30, "zone-a");
        // A finish with skipped true becomes a type 2 USER_CANCEL failure, and its message,
        // events.get(1), shows the skip.
        assertLastError(2, VAMPError.USER_CANCEL, null);
        assertTrue(events.get(1).errorInfo.errorMessage.contains("skipped=true"));
        listener.onFailed(FailNotificationReason.AD_STOCK_OUT, "zone-a");
        // Stock-out maps to NO_ADSTOCK. Other reasons map to ADNETWORK_ERROR. In both cases the
        // reason's name becomes the network code.
        assertLastError(2, VAMPError.NO_ADSTOCK, "AD_STOCK_OUT");
        listener.onFailed(FailNotificationReason.NETWORK, "zone-a");
        assertLastError(2, VAMPError.ADNETWORK_ERROR, "NETWORK");
        listener.onFailed(null, "zone-a");
        // A null reason still gives ADNETWORK_ERROR, with an empty code.
        assertLastError(2, VAMPError.ADNETWORK_ERROR, "");
        listener.onChangedCanShow("zone-a", false);
        // canShow turning false also reports ADNETWORK_ERROR, with no code.
        assertLastError(2, VAMPError.ADNETWORK_ERROR, null);
        listener.onClickedAd("zone-a");
        // A click gives type 64.
        assertEquals(64, events.get(events.size() - 1).type);
    }
}
