/*
 * Serializable bundle of what the player shows for one ad: the VAST ad, an optional label language
 * and landing page, the imark label and URL, a duration and an install label. Most fields are read
 * directly, while duration and installLabel go through getters.
 */
package jp.obnotia.vamp.player;

import java.io.Serializable;

import jp.obnotia.vamp.core.utils.OptionalValue;
import jp.obnotia.vamp.core.vast.VastAd;

/**
 * VAMPPlayerActivity で再生する広告です。Intent で渡すため Serializable です。
 */
public final class VAMPPlayerAd implements Serializable {
    private static final long serialVersionUID = 1L;

    public final VastAd vastAd;
    // VAST のラベル拡張の言語です。無い場合、アクションボタンは表示されません。
    public final OptionalValue<String> vastLabels;
    public final OptionalValue<LandingPage> landingPage;
    public final String imarkLabel;
    public final String imarkUrl;
    private final int duration;
    private final String installLabel;

    /**
     * Stores the references as given; VideoPlayerView calls isPresent on landingPage with no null
     * check, so callers pass an empty OptionalValue rather than null.
     */
    public VAMPPlayerAd(final VastAd vastAd, final OptionalValue<String> vastLabels,
                        final OptionalValue<LandingPage> landingPage, final String imarkLabel,
                        final String imarkUrl, final int duration, final String installLabel) {
        this.vastAd = vastAd;
        this.vastLabels = vastLabels;
        this.landingPage = landingPage;
        this.imarkLabel = imarkLabel;
        this.imarkUrl = imarkUrl;
        this.duration = duration;
        this.installLabel = installLabel;
    }

    // 広告の長さ（秒）です。
    public int getDuration() {
        return duration;
    }

    public String getInstallLabel() {
        return installLabel;
    }
}
