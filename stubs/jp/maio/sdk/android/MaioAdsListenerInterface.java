// Stand-in for maio's SDK (an ad service, not served by the registry): the ad callbacks.
package jp.maio.sdk.android;

public interface MaioAdsListenerInterface {
    void onInitialized();

    void onChangedCanShow(String zoneId, boolean newValue);

    void onOpenAd(String zoneId);

    void onStartedAd(String zoneId);

    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    void onFailed(FailNotificationReason reason, String zoneId);

    void onClickedAd(String zoneId);

    void onClosedAd(String zoneId);
}
