/*
 * Checked exception that the MediaId and ZoneId constructors throw for a null or empty id.
 */
package jp.obnotia.vamp.mediation.maio;

/**
 * maio に渡すパラメータが null または空のときに投げられます。
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
