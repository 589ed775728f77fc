/*
 * Answers two device questions through static checks: whether the board name marks an emulator,
 * and whether any current network carries VPN traffic. Neither method keeps state between calls.
 */
package jp.co.raldatia.juggleronline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class Snippet {

    // デバッグ用のメッセージ表示のためのタグ
    static final String TAG = "#Unity";

    /**
     * エミュレータ判定
     *
     * @return エミュレータならtrue
     */
    public static boolean IsEmulator() {

        // エミュレータ判定
        if (Build.BOARD.indexOf("goldfish") == 0) {
            // エミュレータ上で動いていると判断
            return true;
        } else {
            // 実機
            return false;
        }
    }

    /**
     * VPN経由の接続可否
     *
     * @param context アプリケーションコンテキスト
     * @return VPN経由だとtrue
     */
    public static boolean IsConnectedVpn(Context context) {
        // Stays false when no network qualifies, including when the manager reports no networks at
        // all.
        Boolean ret = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 全てのネットワークを取得
        for (Network network : manager.getAllNetworks()) {
            // ネットワークの属性を取得
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);

            // VPNの場合 (切断済みで属性が取れないネットワークは除く)
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                // The loop does not stop here, so every network is still visited; one match is
                // enough for true.
                ret = true;
            }
        }

        return ret;
    }
}
