/*
 * Instances are immutable. The public constructor leaves error null, and fromError is the only
 * public way to attach an error, always with type ERROR (3).
 */
package jp.obnotia.vamp.ar;

/**
 * ARActivity が EventBus に通知するイベントです。
 * type は 1: 閉じた, 2: ボタンがタップされた, 3: エラー（error に詳細）です。
 */
public final class ArEvent {
    public static final int ERROR = 3;

    public final int type;
    public final ArError error;

    public ArEvent(final int type) {
        this(type, null);
    }

    private ArEvent(final int type, final ArError error) {
        this.type = type;
        this.error = error;
    }

    public static ArEvent fromError(final ArError error) {
        return new ArEvent(ERROR, error);
    }
}
