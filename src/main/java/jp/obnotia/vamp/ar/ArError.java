/*
 * Pairs an error code, of which UNKNOWN is the only value, with a free-text message; both fields
 * are final.
 */
package jp.obnotia.vamp.ar;

/**
 * AR 表示のエラーです。
 */
public final class ArError {
    public enum ErrorCode {
        UNKNOWN
    }

    public final ErrorCode code;
    public final String message;

    public ArError(final ErrorCode code, final String message) {
        this.code = code;
        this.message = message;
    }
}
