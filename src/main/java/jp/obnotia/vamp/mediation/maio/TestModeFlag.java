/*
 * Copies the test mode flag out of an AdapterConfiguration once, at construction.
 */
package jp.obnotia.vamp.mediation.maio;

import jp.obnotia.vamp.mediation.AdapterConfiguration;

/**
 * 設定から読み取った maio のテストモードです。
 */
public final class TestModeFlag {
    public final boolean isTest;

    public TestModeFlag(AdapterConfiguration configuration) {
        this.isTest = configuration.isTestMode();
    }
}
