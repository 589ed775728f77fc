/*
 * Lays a transparent full-screen overlay over the ad player. A vertical column holds a header
 * (sound area, close button, countdown), the CTA button and a footer (privacy-policy button and an
 * optional install button), while an optional action button sits directly on the overlay in its
 * bottom-end corner. The constructor decides from the ad's VAST video or landing page which labels
 * and buttons exist; afterwards the player drives the views through updateActionText,
 * updateCountDown, updatePadding, the sound toggles and showEndState. Each view's events reach the
 * OverlayCallbacks passed in, wrapped in a per-view callback adapter.
 */
package jp.obnotia.vamp.player.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.Locale;

import jp.obnotia.vamp.core.utils.OptionalValue;
import jp.obnotia.vamp.core.vast.VastVideo;
import jp.obnotia.vamp.measurement.Measurement;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;

/**
 * {@link VAMPPlayerActivity} で使用するオーバーレイビューです。
 */
public final class AdOverlayView extends FrameLayout {
    private final ContainerView headerView;
    private final ContainerView footerView;
    private final SoundButtonArea soundButtonArea;
    private final CloseButton closeButton;
    private final CountDownView countDownView;
    private final ImarkButton imarkButton;
    private final CtaButton ctaButton;

    // 画面右下に表示するアクションボタンです。ラベルが空の場合は存在しません。
    private final OptionalValue<ActionButton> actionButton;

    // インストールラベルがある場合にフッターに表示するボタンです。
    private final OptionalValue<ActionButton> installButton;

    // Action labels.
    private final ActionLabels actionLabels;

    /**
     * The CTA button starts with CLICK_TYPE; showEndState may switch it to INSTALL_TYPE.
     */
    static final CtaButton.ActionType CLICK_TYPE = new CtaButton.ActionType("click");
    static final CtaButton.ActionType INSTALL_TYPE = new CtaButton.ActionType("install");

    // アクションラベルの構成です。 ActionLabels は表示可能なActionButtonに応じた文字列を提供します。
    @AnyThread
    private static final class ActionLabels {
        /**
         * Never null: the constructor turns null inputs into empty strings.
         */
        private final String defaultText;
        private final String alternateText;

        @NonNull
        static ActionLabels createLocaleLabels() {
            final Locale locale = Locale.getDefault();
            // Only the bare Japanese language locale or the Japan locale match; Japanese with any
            // other country gets the English labels.
            final boolean isJapanese = locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN);
            if (isJapanese) {
                return new ActionLabels("入手", "広告の後に移動します");
            } else {
                return new ActionLabels("GET", "GET");
            }
        }

        @NonNull
        static ActionLabels createEmpty() {
            return new ActionLabels("", "");
        }

        ActionLabels(@Nullable final String defaultText, @Nullable final String alternateText) {
            this.defaultText = defaultText == null ? "" : defaultText;
            this.alternateText = alternateText == null ? "" : alternateText;
        }

        @NonNull
        final String pickText(final boolean isAltState) {
            return isAltState ? alternateText : defaultText;
        }

        /**
         * True if either text is empty, so an action button is only built when both the default
         * and the alternate state have a label.
         */
        final boolean hasNoText() {
            return TextUtils.isEmpty(defaultText) || TextUtils.isEmpty(alternateText);
        }
    }

    interface OverlayListener extends SoundButtonArea.SoundButtonListener, ImarkButton.ImarkListener,
            CountDownView.CountDownListener {
        void onVideoEnd();

        void onCloseClicked();

        void onActionClicked();

        void onPlayerReady();
    }

    /**
     * Wraps the view for the given target in a Measurement; a target with no case here gives null.
     */
    @Nullable
    public final Measurement createMeasurement(
        @NonNull final Measurement.MeasurementTarget target) {
        switch (target) {
            case HEADER_VIEW:
                return new Measurement(headerView, target);
            case FOOTER_VIEW:
                return new Measurement(footerView, target);
            case COUNT_DOWN_VIEW:
                return new Measurement(countDownView, target);
            case IMARK_BUTTON:
                return new Measurement(imarkButton, target);
            case SOUND_BUTTON_AREA:
                return new Measurement(soundButtonArea, target);
            case CLOSE_BUTTON:
                return new Measurement(closeButton, target);
            default:
                return null;
        }
    }

    private AdOverlayView(
        @NonNull final VAMPPlayerActivity context,
        @Nullable final String imarkLabel, @Nullable final String imarkUrl,
        final boolean installable, @NonNull final VAMPPlayerAd ad,
        @NonNull final OverlayCallbacks callbacks) {

        super(context);

        // Overlay
        setMotionEventSplittingEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Children cannot take focus, so the buttons are not reached by key or directional focus.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Views
        final Resources resources = getResources();
        final float density = resources.getDisplayMetrics().density;
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The column fills the overlay, and the order in which children are added sets header,
        // CTA, footer from top to bottom.
        addView(content, AdOverlayView.createLayoutParams());
        this.headerView = ContainerView.create(content, context);
        this.ctaButton = CtaButton.create(content, context, CLICK_TYPE, new CtaCallbacks(callbacks));
        this.footerView = ContainerView.create(content, context);
        // The header's children are created after headerView is assigned, since they are added
        // into it.
        this.soundButtonArea = SoundButtonArea.create(headerView, context, density, new SoundCallbacks(callbacks));
        this.closeButton = CloseButton.create(headerView, context, "adgp_vamp_close.png", density, Gravity.TOP | Gravity.END, new CloseCallbacks(callbacks));
        // The close button exists from the start but stays hidden until showEndState.
        this.closeButton.setVisibility(INVISIBLE);
        this.countDownView = CountDownView.create(headerView, context, ad.getDuration(), density, new CountDownCallbacks(callbacks));

        // Privacy Policy ボタンを構成します。
        final boolean hasImarkLabel = !TextUtils.isEmpty(imarkLabel);
        // Without a label the button shows "Privacy Policy" and receives false as its has-label
        // flag.
        this.imarkButton = ImarkButton.create(footerView, context, imarkUrl,
            hasImarkLabel ? imarkLabel : "Privacy Policy", hasImarkLabel, density, new ImarkCallbacks(callbacks));

        // インストールラベルのボタンを構成します。
        final String installLabel = ad.getInstallLabel();
        // An empty or null install label means no install button, so installButton is empty from
        // then on.
        if (!TextUtils.isEmpty(installLabel)) {
            final ActionButton button =
                ActionButton.create(footerView, context, installLabel,
                    5, new InstallCallbacks(callbacks));
            this.installButton = OptionalValue.of(button);
        } else {
            this.installButton = OptionalValue.empty();
        }

        // ActionLabelを決定します。
        final VastVideo vastVideo = ad.vastAd.getVideo();
        if (vastVideo != null) {
            if (ad.vastLabels.isPresent()) {
                this.actionLabels = new ActionLabels(vastVideo.getDefaultText(), vastVideo.getAlternateText());
            } else {
                this.actionLabels = ActionLabels.createEmpty();
            }
        } else {
            // VastVideo が存在しない場合は LandingPage からActionLabelを決定します。
            final OptionalValue<LandingPage> landingPageOpt = ad.landingPage;
            if (landingPageOpt.isPresent() && landingPageOpt.get().isInstallable()) {
                this.actionLabels = ActionLabels.createLocaleLabels();
            } else {
                this.actionLabels = ActionLabels.createEmpty();
            }
        }

        // ラベルが空の場合は ActionButton を生成しません。
        if (actionLabels.hasNoText()) {
            this.actionButton = OptionalValue.empty();
        } else {
            // installable picks the first text and style: true shows the alternate text with the
            // alternate style.
            final String text = actionLabels.pickText(installable);

            // ActionButton を構成します。
            if (vastVideo != null) {
                // パディングは VAST の種類と画面サイズから算出します。
                final float scale = computeScale(context, vastVideo);
                // With type 1 on a 1920-pixel long side, scale is 1.5 and the padding is (int) (6
                // * 1.5 + 5) = 14; a type with no case uses 2, giving 17.
                final float hitAreaSize = 6 * scale + 5;
                final ActionButton button =
                    ActionButton.create(this, context, text, (int) hitAreaSize, new SkipCallbacks(callbacks));
                button.applyStyle(installable);
                this.actionButton = OptionalValue.of(button);
                // Non-Visible指定の場合は不可視にします。
                if (!vastVideo.isVisible()) {
                    button.setVisibility(INVISIBLE);
                }
            } else {
                final ActionButton button =
                    ActionButton.create(this, context, text, 5, new FallbackCallbacks(callbacks));
                button.applyStyle(installable);
                this.actionButton = OptionalValue.of(button);
            }

            // ActionButton が存在する場合は、installButtonを不可視にします。
            if (actionButton.isPresent()) {
                try {
                    // With no install label, installButton is empty and the exception is
                    // deliberately ignored.
                    installButton.getOrThrow().setVisibility(INVISIBLE);
                } catch (OptionalValue.NoValueException ignored) {
                }
            }
        }

        // Applies the padding for the current orientation; the same public method lets the padding
        // be reapplied when the orientation changes.
        this.updatePadding(resources.getConfiguration().orientation);
    }

    /**
     * Picks a base factor by VAST type and scales it by the long screen side over 1920 pixels; on
     * a 2560-pixel side, type 4 gives 3 * 2560 / 1920 = 4. Types 1, 3, 4 and 5 have their own
     * values; any other type, including 2, uses 2.
     */
    private static float computeScale(@NonNull final VAMPPlayerActivity context, @NonNull final VastVideo video) {
        final float scale;
        switch (video.getType()) {
            default: {
                scale = 2f;
                break;
            }
            case 3: {
                scale = 2.5f;
                break;
            }
            case 4: {
                scale = 3f;
                break;
            }
            case 5: {
                scale = 3.5f;
                break;
            }
            case 1:
                scale = 1.5f;
                break;
        }

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Without display metrics the base factor is returned unscaled.
        if (dm == null) {
            return scale;
        }

        final int screenMax = Math.max(dm.heightPixels, dm.widthPixels);
        return scale * (screenMax / 1920f);
    }

    @NonNull
    static AdOverlayView create(
        @NonNull final ViewGroup container,
        @NonNull final VAMPPlayerActivity context,
        @Nullable final String imarkLabel, @Nullable final String imarkUrl,
        final boolean installable, @NonNull final VAMPPlayerAd ad,
        @NonNull final OverlayCallbacks callbacks) {
        // The overlay is fully built, padding included, before it is attached with match-parent,
        // centred parameters.
        final AdOverlayView overlay = new AdOverlayView(
            context, imarkLabel, imarkUrl, installable, ad, callbacks);
        container.addView(overlay, AdOverlayView.createLayoutParams());
        return overlay;
    }

    @NonNull
    private static FrameLayout.LayoutParams createLayoutParams() {
        final FrameLayout.LayoutParams layoutParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    // 画面の向きに従ってPaddingを更新します。
    @UiThread
    public final void updatePadding(final int orientation) {
        // Sides are 15 dp in both orientations; the header's top and the footer's bottom are 15 dp
        // in portrait and 18 dp in landscape, so at density 2 that is 30 or 36 px.
        final float density = getResources().getDisplayMetrics().density;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerView.setPadding((int) (15 * density), (int) (15 * density), (int) (15 * density), 0);
            footerView.setPadding((int) (15 * density), 0, (int) (15 * density), (int) (15 * density));
        } else {
            headerView.setPadding((int) (15 * density), (int) (18 * density), (int) (15 * density), 0);
            footerView.setPadding((int) (15 * density), 0, (int) (15 * density), (int) (18 * density));
        }
    }

    // カウントダウンラベルの状態を更新します。
    @UiThread
    final void updateCountDown(final int newLabel, final boolean reCreate) {
        // The new value is applied first, and reset runs after it only when reCreate is true.
        countDownView.update(newLabel);

        if (reCreate) {
            countDownView.reset();
        }
    }

    // ActionButton のSkip状態を更新します
    @UiThread
    public final void updateActionText(final boolean altState) {
        // Does nothing when no action button exists; text and style change together so the label
        // and colours always show the same state.
        try {
            final ActionButton button = actionButton.getOrThrow();
            button.setText(actionLabels.pickText(altState));
            button.applyStyle(altState);
        } catch (OptionalValue.NoValueException ignored) {
        }
    }

    // 終了状態のボタンUIを表示します。
    @UiThread
    final void showEndState(final boolean installable) {
        // Playback-only views are hidden and the privacy and close buttons shown, whatever the
        // button state.
        this.countDownView.setVisibility(View.INVISIBLE);
        this.soundButtonArea.setVisibility(View.INVISIBLE);
        this.imarkButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);

        // CtaButton, InstallButton の 表示/非表示 を設定します。
        try {
            // If installButton is empty, the exception skips the rest of this block, after the CTA
            // has already been hidden.
            if (!installable) {
                ctaButton.setVisibility(INVISIBLE);
                installButton.getOrThrow().setVisibility(INVISIBLE);
            } else {
                if (actionButton.isPresent()) {
                    // When an action button exists, the CTA switches to the install action instead
                    // of showing the install button.
                    ctaButton.setAction(INSTALL_TYPE);
                } else {
                    installButton.getOrThrow().setVisibility(VISIBLE);
                }
            }
        } catch (OptionalValue.NoValueException ignored) {
        }

        // ActionButtonが存在すれば可視化します。
        try {
            // This runs in its own try so a missing install button cannot stop it, and it
            // overrides the earlier Non-Visible setting.
            actionButton.getOrThrow().setVisibility(VISIBLE);
        } catch (OptionalValue.NoValueException ignored) {
        }
    }

    // サウンドボタンを有効状態に設定します。
    @UiThread
    final void enableSoundButton() {
        soundButtonArea.enable();
    }

    // サウンドボタンを無効状態に設定します。
    @UiThread
    final void disableSoundButton() {
        soundButtonArea.disable();
    }
}
