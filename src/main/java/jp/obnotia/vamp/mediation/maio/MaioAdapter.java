/*
 * Connects the maio SDK to the mediation Adapter interface. prepare reads the zone and media ids
 * from the configuration. load then does one of three things: reports that an ad is ready, reports
 * that no ad is in stock, or initializes the SDK from an Activity. show plays the zone's ad. SDK
 * callbacks arrive at the nested MaioAdsListener, which ignores other zones and turns each
 * callback into an Event for the adapter's event listener. The two classes share a static
 * initialized flag and the per-adapter shown and finishedAd flags, and load and show rely on the
 * ids that prepare sets.
 */
package jp.obnotia.vamp.mediation.maio;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;

public class MaioAdapter implements Adapter {

    public final String adapterName = "MaioAdapter";
    public final VAMPLogger logger = new VAMPLogger(adapterName);

    public AdapterConfiguration configuration;
    public AdapterEventListener eventListener;

    public MediaId mediaId;
    public ZoneId zoneId;

    /**
     * Static, so it is shared by every adapter instance in the process. Any listener sets it in
     * onInitialized or onChangedCanShow, and the shown code never resets it. Once it is true, load
     * stops calling MaioAds.init.
     */
    public static boolean initialized = false;
    /**
     * Set in onFinishedAd for the configured zone and read in onClosedAd to choose between event
     * 16 and event 18.
     */
    public boolean finishedAd = false;
    /**
     * Set by show and never cleared here. From then on, onChangedCanShow sends no events for this
     * adapter.
     */
    public boolean shown = false;

    // Adapter methods

    @Override
    public boolean prepare(Context context, AdapterConfiguration adapterConfiguration, AdapterEventListener adapterEventListener) {
        // Both are stored before validation, so a prepare that returns false still leaves the
        // configuration and listener assigned.
        configuration = adapterConfiguration;
        eventListener = adapterEventListener;

        Map<String, String> mediationParams = configuration.getMediationParams();

        try {
            // If the ZoneId constructor rejects the "zoneId" parameter, prepare returns false and
            // never builds mediaId.
            zoneId = new ZoneId(mediationParams.get("zoneId"));
        } catch (InvalidParameterException e) {
            logger.w(String.format("Failed to prepare %s. zoneId is invalid.", adapterName));
            return false;
        }

        try {
            mediaId = new MediaId(configuration.getAdID());
        } catch (InvalidParameterException e) {
            logger.w(String.format("Failed to prepare %s. mediaId is invalid.", adapterName));
            return false;
        }

        logger.d(String.format("%s is prepared.", adapterName));
        return true;
    }

    @Override
    public void load(final Context context) {
        // The first branch needs a zoneId and the SDK reporting canShow for it. The second applies
        // when the SDK is already initialized but cannot show. Otherwise the SDK has not been
        // initialized yet.
        if (isReady()) {
            logger.d("maio is ready to show.");

            // Registers a fresh listener bound to this adapter so that the later start, finish,
            // click and close callbacks reach it.
            MaioAds.setMaioAdsListener(new MaioAdsListener(this));

            // Posting to the main looper delivers event 1 on the main thread after load has
            // returned, rather than inside the load call.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(1));
                    }
                }
            });
        } else if (initialized) {
            // Reached when isReady is false after initialization, either because canShow is false
            // for the zone or because zoneId is null. The no-stock error is sent synchronously.
            logger.d("maio was initialized. But maio doesn't have an ad to show.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("load", VAMPError.NO_ADSTOCK).setErrorMessage("canShow:false").build()));
            }
        } else {
            // MaioAds.init takes an Activity, so any other Context ends load with an error event
            // before anything else is checked.
            if (!(context instanceof Activity)) {
                if (eventListener != null) {
                    eventListener.onEvent(Event.newActivityNotFoundErrorEvent("load"));
                }

                return;
            }
            // Both are null if prepare was never called. If prepare returned false at the zoneId
            // step, mediaId is also still null.
            if (configuration == null || mediaId == null) {
                if (eventListener != null) {
                    eventListener.onEvent(Event.newNullOrEmptyParameterErrorEvent("load", Arrays.asList("adapterConfiguration", "mediaId")));
                }

                return;
            }

            TestModeFlag testModeFlag = new TestModeFlag(configuration);

            // Test mode is set from the configuration before init, so it is already in place when
            // the SDK starts.
            MaioAds.setAdTestMode(testModeFlag.isTest);

            logger.d(String.format("Initializes maio. Test mode is %s.", testModeFlag.isTest));
            // Readiness is not reported here. It arrives later through onChangedCanShow on the
            // listener passed in this call.
            MaioAds.init((Activity) context, mediaId.id, new MaioAdsListener(this));
        }
    }

    @Override
    public void show(Context context) {
        // Without a zoneId there is nothing to play, so an error event naming "zoneId" is sent
        // instead.
        if (zoneId == null) {
            if (eventListener != null) {
                eventListener.onEvent(Event.newNullOrEmptyParameterErrorEvent("show", Collections.singletonList("zoneId")));
            }

            return;
        }

        // Set before MaioAds.show, so canShow changes that happen during or after playback are not
        // sent as load results.
        shown = true;

        MaioAds.setMaioAdsListener(new MaioAdsListener(this));
        MaioAds.show(zoneId.id);
    }

    @Override
    public void destroy() {
        // Clearing the SDK listener stops further callbacks from reaching any adapter.
        MaioAds.setMaioAdsListener(null);
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public String getAdapterVersion() {
        return "1.1.16.3";
    }

    @Override
    public String getAdNetworkName() {
        return "maio";
    }

    @Override
    public String getAdNetworkVersion() {
        return MaioAds.getSdkVersion();
    }

    @Override
    public List<String> getAdNetworkAdIdentifiers() {
        // Returns an empty list until prepare has set a zoneId.
        return zoneId != null ? Collections.singletonList(zoneId.id) : Collections.<String>emptyList();
    }

    @Override
    public boolean isReady() {
        // Short-circuits on a null zoneId, so MaioAds.canShow is never called without an id.
        return zoneId != null && MaioAds.canShow(zoneId.id);
    }

    public static class MaioAdsListener implements MaioAdsListenerInterface {

        /**
         * Weak, so the SDK holding the listener does not keep the adapter alive. Every callback
         * returns early once the adapter has been collected.
         */
        public final WeakReference<MaioAdapter> adapterRef;

        public MaioAdsListener(MaioAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onInitialized() {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d("onInitialized called.");

            initialized = true;
        }

        @Override
        public void onChangedCanShow(String zoneId, boolean newValue) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d(String.format("onChangedCanShow called. zoneId=%s newValue=%s", zoneId, newValue));

            // Any canShow change marks the SDK as initialized, even for another zone, because this
            // line runs before the zone filter.
            initialized = true;

            // Do nothing when zoneId is different from configured one.
            if (adapter.zoneId == null || !zoneId.equals(adapter.zoneId.id)) {
                return;
            }

            // Do nothing when ad was shown already.
            if (adapter.shown) {
                return;
            }

            // true sends event 1. false sends event 2 with ADNETWORK_ERROR and the message
            // "newValue:false".
            if (newValue) {
                if (adapter.eventListener != null) {
                    adapter.eventListener.onEvent(new Event(1));
                }

                return;
            }

            if (adapter.eventListener != null) {
                adapter.eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("onChangedCanShow", VAMPError.ADNETWORK_ERROR).setErrorMessage("newValue:false").build()));
            }
        }

        @Override
        public void onOpenAd(String zoneId) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d("onOpenAd called. zoneId=" + zoneId);
        }

        @Override
        public void onStartedAd(String zoneId) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d("onStartedAd called. zoneId=" + zoneId);

            // Do nothing when zoneId is different from configured one.
            if (adapter.zoneId == null || !zoneId.equals(adapter.zoneId.id)) {
                return;
            }

            if (adapter.eventListener != null) {
                // Event 4 is sent each time playback starts in the configured zone.
                adapter.eventListener.onEvent(new Event(4));
            }
        }

        @Override
        public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d(String.format(Locale.getDefault(), "onFinishedAd called. playtime=%d skipped=%s duration=%d zoneId=%s", playtime, skipped, duration, zoneId));

            // Do nothing when zoneId is different from configured one.
            if (adapter.zoneId == null || !zoneId.equals(adapter.zoneId.id)) {
                return;
            }

            // Set before skipped is checked, so a skipped playback still makes the following
            // onClosedAd send event 16.
            adapter.finishedAd = true;

            // The map's toString becomes the error message. For example, playtime 12, skipped true
            // and duration 30 give entries like playtime=12, skipped=true, duration=30 inside
            // braces, in HashMap iteration order.
            HashMap<String, String> errorMessage = new HashMap<>();
            errorMessage.put("playtime", "" + playtime);
            errorMessage.put("skipped", "" + skipped);
            errorMessage.put("duration", "" + duration);

            // A skipped playback sends event 2 with USER_CANCEL. A completed one sends event 8.
            if (skipped) {
                if (adapter.eventListener != null) {
                    adapter.eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("onFinishedAd", VAMPError.USER_CANCEL).setErrorMessage(errorMessage.toString()).build()));
                }

                return;
            }

            if (adapter.eventListener != null) {
                adapter.eventListener.onEvent(new Event(8));
            }
        }

        @Override
        public void onFailed(FailNotificationReason failNotificationReason, String zoneId) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d(String.format(Locale.getDefault(), "onFailed called. reason=%s zoneId=%s", failNotificationReason, zoneId));

            try {
                // The ZoneId constructor is used only as a check here. If it rejects the value
                // from the SDK, the callback is logged and ignored before the zone comparison
                // runs.
                new ZoneId(zoneId);
            } catch (InvalidParameterException e) {
                adapter.logger.d("zoneId passed by onFailed method is empty.");
                return;
            }

            // do nothing when zoneId is different from configured one
            if (adapter.zoneId == null || !zoneId.equals(adapter.zoneId.id)) {
                return;
            }

            // Only AD_STOCK_OUT maps to NO_ADSTOCK. Every other reason, including null, maps to
            // ADNETWORK_ERROR.
            VAMPError cause = failNotificationReason == FailNotificationReason.AD_STOCK_OUT ?
                    VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;

            // A null reason gives an empty error code instead of calling name() on null.
            String adNetworkErrorCode = failNotificationReason != null ? failNotificationReason.name() : "";

            if (adapter.eventListener != null) {
                adapter.eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("onFailed", cause).setAdNetworkErrorCode(adNetworkErrorCode).build()));
            }
        }

        @Override
        public void onClickedAd(String zoneId) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d("onClickedAd called. zoneId=" + zoneId);

            // Do nothing when zoneId is different from configured one.
            if (adapter.zoneId == null || !zoneId.equals(adapter.zoneId.id)) {
                return;
            }

            if (adapter.eventListener != null) {
                // Event 64 is sent for each click in the configured zone.
                adapter.eventListener.onEvent(new Event(64));
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            MaioAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.logger.d("onClosedAd called. zoneId=" + zoneId);

            // Do nothing when zoneId is different from configured one.
            if (adapter.zoneId == null || !zoneId.equals(adapter.zoneId.id)) {
                return;
            }

            // If onFinishedAd ran for this zone, skipped or not, event 16 is sent. Otherwise event
            // 18 carries a USER_CANCEL error with the message "finishedAd:false".
            if (adapter.finishedAd) {
                if (adapter.eventListener != null) {
                    adapter.eventListener.onEvent(new Event(16));
                }

                return;
            }

            if (adapter.eventListener != null) {
                adapter.eventListener.onEvent(new Event(18, new AdNetworkErrorInfo.Builder("onClosedAd", VAMPError.USER_CANCEL).setErrorMessage("finishedAd:false").build()));
            }
        }
    }
}
