/*
 * Forwards debug and warning messages to android.util.Log under the one tag fixed at construction.
 */
package jp.obnotia.vamp;

import android.util.Log;

/**
 * タグ付きで Android のログへ出力するロガーです。
 */
public final class VAMPLogger {
    private final String tag;

    public VAMPLogger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void w(String message) {
        Log.w(tag, message);
    }
}
