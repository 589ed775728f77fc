/*
 * Value holder passed to an adapter's prepare; it stores the three constructor arguments and hands
 * them back unchanged.
 */
package jp.obnotia.vamp.mediation;

import java.util.Map;

/**
 * アダプタに渡す設定です。広告枠ID、アドネットワーク毎のパラメータ、テストモードを持ちます。
 */
public final class AdapterConfiguration {
    private final String adID;
    private final Map<String, String> mediationParams;
    private final boolean testMode;

    public AdapterConfiguration(String adID, Map<String, String> mediationParams, boolean testMode) {
        this.adID = adID;
        this.mediationParams = mediationParams;
        this.testMode = testMode;
    }

    public String getAdID() {
        return adID;
    }

    /**
     * Returns the same map the constructor received, not a copy, so a change made through either
     * reference is seen through the other.
     */
    public Map<String, String> getMediationParams() {
        return mediationParams;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
