/*
 * Header or footer strip: create adds a FrameLayout to a LinearLayout at full width, with a height
 * that wraps its children. Child views place themselves inside it by their own gravity.
 */
package jp.obnotia.vamp.player.view;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * オーバーレイのヘッダーとフッターです。子ビューは gravity で配置します。
 */
final class ContainerView extends FrameLayout {
    private ContainerView(@NonNull final VAMPPlayerActivity context) {
        super(context);
    }

    @NonNull
    static ContainerView create(@NonNull final LinearLayout parent, @NonNull final VAMPPlayerActivity context) {
        final ContainerView view = new ContainerView(context);
        parent.addView(view, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
