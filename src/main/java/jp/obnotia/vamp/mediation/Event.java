/*
 * Event an adapter reports, pairing an int type with optional error details; the two factories
 * build type 2 events for common failures.
 */
package jp.obnotia.vamp.mediation;

import android.text.TextUtils;

import java.util.List;

import jp.obnotia.vamp.VAMPError;

/**
 * アダプタが通知するイベントです。type 2 は失敗を表し、errorInfo にその理由を持ちます。
 */
public final class Event {
    public final int type;
    public final AdNetworkErrorInfo errorInfo;

    /**
     * Events built this way carry a null errorInfo.
     */
    public Event(int type) {
        this(type, null);
    }

    public Event(int type, AdNetworkErrorInfo errorInfo) {
        this.type = type;
        this.errorInfo = errorInfo;
    }

    public static Event newActivityNotFoundErrorEvent(String method) {
        return new Event(2, new AdNetworkErrorInfo.Builder(method, VAMPError.NEED_ACTIVITY)
                .setErrorMessage("Activity not found.").build());
    }

    /**
     * Joins the names with ", ", so the names ["mediaId", "zoneId"] give the message "mediaId,
     * zoneId is null or empty."
     */
    public static Event newNullOrEmptyParameterErrorEvent(String method, List<String> names) {
        return new Event(2, new AdNetworkErrorInfo.Builder(method, VAMPError.INVALID_PARAMETER)
                .setErrorMessage(TextUtils.join(", ", names) + " is null or empty.").build());
    }
}
