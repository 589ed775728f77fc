/*
 * Tap area for the ad action. create adds it to a LinearLayout with zero height and weight 1 and
 * every tap goes to its ClickCallback. setAction only changes the accessibility content
 * description.
 */
package jp.obnotia.vamp.player.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * ヘッダーとフッターの間の透明なタップ領域です。タップで広告のアクションを実行します。
 */
final class CtaButton extends FrameLayout implements View.OnClickListener {
    // タップで実行するアクションの種類です。アクセシビリティの説明に使います。
    static final class ActionType {
        final String name;

        ActionType(@NonNull final String name) {
            this.name = name;
        }
    }

    interface ClickCallback {
        @UiThread
        void onCta();
    }

    private final ClickCallback callback;

    private CtaButton(@NonNull final VAMPPlayerActivity context, @NonNull final ClickCallback callback) {
        super(context);
        this.callback = callback;
        setOnClickListener(this);
    }

    @NonNull
    static CtaButton create(@NonNull final LinearLayout parent, @NonNull final VAMPPlayerActivity context,
                            @NonNull final ActionType type, @NonNull final ClickCallback callback) {
        final CtaButton button = new CtaButton(context, callback);
        button.setAction(type);
        // Height 0 with weight 1 lets the layout set the height: with a 200 px header and a 200 px
        // footer in a 1000 px parent, this view gets the remaining 600 px.
        parent.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return button;
    }

    @UiThread
    void setAction(@NonNull final ActionType type) {
        setContentDescription(type.name);
    }

    @Override
    public void onClick(@NonNull final View v) {
        callback.onCta();
    }
}
