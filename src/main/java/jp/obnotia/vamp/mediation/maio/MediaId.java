/*
 * Wraps a media id string; the constructor rejects null or empty input, so every instance holds a
 * non-empty id.
 */
package jp.obnotia.vamp.mediation.maio;

import android.text.TextUtils;

/**
 * maio のメディアIDです。
 */
public final class MediaId {
    public final String id;

    public MediaId(String id) throws InvalidParameterException {
        if (TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("mediaId is null or empty.");
        }
        this.id = id;
    }
}
