// Stand-in for maio's SDK (an ad service, not served by the registry): why an ad failed.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    AD_STOCK_OUT,
    NETWORK,
    VIDEO
}
