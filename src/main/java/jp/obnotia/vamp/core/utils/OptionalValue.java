/*
 * An absent value is stored as null, so isPresent, get and getOrThrow each only test or return
 * that field. of refuses null, which keeps null as the one marker of absence. When empty, get
 * returns null, while getOrThrow raises the checked NoValueException.
 */
package jp.obnotia.vamp.core.utils;

import java.io.Serializable;

/**
 * 値があるか無いかを表す入れ物です。Intent で渡す広告に含まれるため Serializable です（値も Serializable の場合）。
 */
public final class OptionalValue<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers of getOrThrow must handle or declare it. Its constructor is
     * package-private, so only this package creates it.
     */
    public static final class NoValueException extends Exception {
        NoValueException() {
            super("No value present.");
        }
    }

    private final T value;

    private OptionalValue(final T value) {
        this.value = value;
    }

    public static <T> OptionalValue<T> of(final T value) {
        if (value == null) {
            throw new NullPointerException("value is null.");
        }
        return new OptionalValue<>(value);
    }

    public static <T> OptionalValue<T> empty() {
        return new OptionalValue<>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    // 値が無い場合は null を返します。
    public T get() {
        return value;
    }

    public T getOrThrow() throws NoValueException {
        if (value == null) {
            throw new NoValueException();
        }
        return value;
    }
}
