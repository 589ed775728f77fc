package jp.obnotia.vamp.ar;

import java.io.Serializable;

/**
 * ARActivity の起動設定です。Intent で渡され、無い場合 ARActivity はエラーを通知して終了します。
 */
public final class ArConfiguration implements Serializable {
    /**
     * A fixed serialVersionUID keeps the form written into the Intent extra readable on the
     * receiving side.
     */
    private static final long serialVersionUID = 1L;
}
