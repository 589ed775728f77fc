/*
 * Every level logs under the single tag VAMP. Message text goes through String.valueOf, so a null
 * message is logged as the text null. trace and debug log no text of their own, only the calling
 * site read from a fresh stack trace.
 */
package jp.obnotia.vamp.core.logging;

import android.util.Log;

/**
 * SDK 共通のロガーです。trace と debug は呼び出し元のクラス、メソッド、行を出力します。
 */
public final class CoreLogger {
    private static final String TAG = "VAMP";

    private CoreLogger() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void trace() {
        Log.v(TAG, caller());
    }

    public static void debug() {
        Log.d(TAG, caller());
    }

    // [0] は caller()、[1] は trace/debug、[2] がその呼び出し元です。
    private static String caller() {
        // Index 2 is correct only while caller is invoked directly from trace or debug; calling it
        // from any other depth reports a different frame.
        final StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}
