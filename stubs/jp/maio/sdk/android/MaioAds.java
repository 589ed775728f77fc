// Stand-in for maio's SDK (an ad service, not served by the registry; nothing is fetched or
// played). After init every zone holds one ad, which show plays through to its close. Callbacks
// come on the main looper, to the listener set last.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MaioAds {
    /** Length in seconds of the stand-in's ads. */
    private static final int AD_DURATION = 15;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MaioAdsListenerInterface listener;
    private static boolean initialized;
    /** Zones asked about before init, announced once it is done. */
    private static final Set<String> askedZones = new LinkedHashSet<>();
    /** Zones whose ad was shown. */
    private static final Set<String> shownZones = new LinkedHashSet<>();

    private MaioAds() {
    }

    public static String getSdkVersion() {
        return "1.1.16";
    }

    /** The stand-in's ads are all test ads. */
    public static void setAdTestMode(boolean adTestMode) {
    }

    public static void setMaioAdsListener(MaioAdsListenerInterface maioAdsListener) {
        listener = maioAdsListener;
    }

    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface maioAdsListener) {
        listener = maioAdsListener;
        handler.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitialized();
                for (String zoneId : askedZones) {
                    listener.onChangedCanShow(zoneId, true);
                }
            }
            askedZones.clear();
        });
    }

    public static boolean canShow(String zoneId) {
        if (!initialized) {
            askedZones.add(zoneId);
            return false;
        }
        return !shownZones.contains(zoneId);
    }

    public static void show(final String zoneId) {
        if (!canShow(zoneId)) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId);
                }
            });
            return;
        }
        shownZones.add(zoneId);
        // All four callbacks come in one post; maio spaces them over the ad's play.
        handler.post(() -> {
            if (listener != null) {
                listener.onOpenAd(zoneId);
                listener.onStartedAd(zoneId);
                listener.onFinishedAd(AD_DURATION, false, AD_DURATION, zoneId);
                listener.onClosedAd(zoneId);
            }
        });
    }
}
