/*
 * Contract an ad network adapter implements: prepare takes the configuration and the event
 * listener, load, show and destroy drive the ad, and the remaining methods report support,
 * readiness, versions and ad identifiers.
 */
package jp.obnotia.vamp.mediation;

import android.content.Context;

import java.util.List;

/**
 * メディエーションから呼び出されるアドネットワークのアダプタです。
 */
public interface Adapter {
    boolean prepare(Context context, AdapterConfiguration adapterConfiguration, AdapterEventListener adapterEventListener);

    void load(Context context);

    void show(Context context);

    void destroy();

    boolean isSupported();

    String getAdapterVersion();

    String getAdNetworkName();

    String getAdNetworkVersion();

    List<String> getAdNetworkAdIdentifiers();

    boolean isReady();
}
