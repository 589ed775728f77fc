/*
 * Wraps an ObjectAnimator so it can be posted as a Runnable; the animator starts on whatever
 * thread runs the Runnable.
 */
package jp.obnotia.vamp.ar.view;

import android.animation.ObjectAnimator;

/**
 * 遅延実行でアニメーターを開始します。
 */
final class DelayedAnimatorStart implements Runnable {
    private final ObjectAnimator animator;

    DelayedAnimatorStart(final ObjectAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void run() {
        animator.start();
    }
}
