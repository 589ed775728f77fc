/*
 * Pairs a view with the role it plays on screen. Both fields are public and final, so a
 * Measurement never changes after construction, though the view it refers to still can.
 */
package jp.obnotia.vamp.measurement;

import android.view.View;

/**
 * 計測対象のビューと、その種類です。
 */
public final class Measurement {
    public enum MeasurementTarget {
        HEADER_VIEW,
        FOOTER_VIEW,
        COUNT_DOWN_VIEW,
        IMARK_BUTTON,
        SOUND_BUTTON_AREA,
        CLOSE_BUTTON,
        CTA_BUTTON,
        ACTION_BUTTON
    }

    public final View view;
    public final MeasurementTarget target;

    public Measurement(final View view, final MeasurementTarget target) {
        this.view = view;
        this.target = target;
    }
}
