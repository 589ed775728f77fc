/*
 * Package-private, so only classes in the view package can use it.
 */
package jp.obnotia.vamp.ar.view;

/**
 * ドラッグで回転させる軸の向きです。NONE は未決定を表します。
 */
enum ScrollDirection {
    NONE,
    HORIZONTAL,
    VERTICAL
}
