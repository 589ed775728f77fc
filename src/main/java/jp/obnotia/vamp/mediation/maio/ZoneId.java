/*
 * Wraps a zone id string; the constructor throws for null or empty input, so every instance holds
 * a non-empty id.
 */
package jp.obnotia.vamp.mediation.maio;

import android.text.TextUtils;

/**
 * maio のゾーンIDです。
 */
public final class ZoneId {
    public final String id;

    public ZoneId(String id) throws InvalidParameterException {
        if (TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("zoneId is null or empty.");
        }
        this.id = id;
    }
}
