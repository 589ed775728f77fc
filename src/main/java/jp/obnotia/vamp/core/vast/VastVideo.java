/*
 * An immutable value holding the media URL, two button texts, an integer type and a visibility
 * flag. All are set once by the constructor and returned unchanged by the getters. No argument is
 * checked, so null strings pass through. With Serializable fields, an ad containing it can be put
 * into an Intent extra, as the player example does.
 */
package jp.obnotia.vamp.core.vast;

import java.io.Serializable;

/**
 * VAST の動画です。メディアファイルの URL と、アクションボタンの設定（文言、種類、表示）を持ちます。
 */
public final class VastVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mediaUrl;
    private final String defaultText;
    private final String alternateText;
    private final int type;
    private final boolean visible;

    public VastVideo(final String mediaUrl, final String defaultText, final String alternateText,
                     final int type, final boolean visible) {
        this.mediaUrl = mediaUrl;
        this.defaultText = defaultText;
        this.alternateText = alternateText;
        this.type = type;
        this.visible = visible;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public String getAlternateText() {
        return alternateText;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }
}
