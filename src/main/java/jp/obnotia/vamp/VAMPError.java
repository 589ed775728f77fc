package jp.obnotia.vamp;

/**
 * 広告の読み込みや表示に失敗した理由です。
 */
public enum VAMPError {
    // 表示できる広告在庫がありません。
    NO_ADSTOCK,
    // アドネットワーク側でエラーが発生しました。
    ADNETWORK_ERROR,
    // ユーザーが広告をスキップ、または途中で閉じました。
    USER_CANCEL,
    // Activity が必要な処理に Activity 以外の Context が渡されました。
    NEED_ACTIVITY,
    // 必須のパラメータが null または空です。
    INVALID_PARAMETER
}
