/*
 * An immutable holder of a single video. Because VastVideo is Serializable too, serializing the ad
 * carries the video along.
 */
package jp.obnotia.vamp.core.vast;

import java.io.Serializable;

/**
 * VAST の広告です。動画を持たない場合 getVideo は null を返します。
 */
public final class VastAd implements Serializable {
    private static final long serialVersionUID = 1L;

    private final VastVideo video;

    public VastAd(final VastVideo video) {
        this.video = video;
    }

    public VastVideo getVideo() {
        return video;
    }
}
