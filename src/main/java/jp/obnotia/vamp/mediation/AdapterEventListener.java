/*
 * Single callback through which an adapter sends Event objects back to mediation.
 */
package jp.obnotia.vamp.mediation;

/**
 * アダプタからメディエーションへイベントを通知するリスナーです。
 */
public interface AdapterEventListener {
    void onEvent(Event event);
}
