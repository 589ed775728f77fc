package jp.obnotia.vamp.ar;

/**
 * AR 表示の結果の保持用です。
 */
final class ArResult {
}
