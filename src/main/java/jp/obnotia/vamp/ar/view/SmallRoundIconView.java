/*
 * Builds a smaller round white icon from an embedded PNG, decoded from Base64 to a Bitmap. It sits
 * in a 30 unit circle with 3 units of padding, both scaled by the density passed in. The circle is
 * a white GradientDrawable whose corner radius is half the size.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class SmallRoundIconView extends ImageView {
    public SmallRoundIconView(Context context, float density) {
        super(context);

        // Base64 png
        final String base64EncodedIcon = "iVBORw0KGgoAAAANSUhEUgAAACYAAAAmCAYAAACoPemuAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAMtJREFUeNrsmMEJwCAMRY0TuP/JUTqCG1kDHoqIWPIDn1ZBelB/njQmUam1BsYWA2k7YDAwEUnexlc24mLB1b7ZESp3G3M4PZVjb63oUO95NsfSVfOhX6ZzNhZC4Xa1zQIeUEswNNxbLbggSsNN2LrWd9eWDbk5r9EFXJwY4pfoE4Y6ydCYBA0v4IAJC8geKQaSJWjrse/9SkrnpwwXlAGWMiVRJnHKsoeyUKQsrSkvI7TXN+YLb+pwcKgBTm2k2bich7sD9lewW4ABADkQhuIp13tnAAAAAElFTkSuQmCC";
        byte[] iconBytes = Base64.decode(base64EncodedIcon, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

        // Density 3.0 gives 90 pixels across and a corner radius of 45.
        float exactSize = density * 30f;
        int size = (int) exactSize;

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(size, size);

        // Density 3.0 gives 9 pixels of padding on each side.
        int padding = (int) (density * 3.0);

        this.setLayoutParams(layoutParams);
        this.setPadding(padding, padding, padding, padding);
        this.setImageBitmap(bitmap);
        this.setBackgroundColor(Color.WHITE);

        GradientDrawable roundButtonOffShape = new GradientDrawable();
        roundButtonOffShape.setCornerRadius(exactSize * 0.5f);
        roundButtonOffShape.setColor(Color.WHITE);

        // setBackground exists from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(roundButtonOffShape);
        } else {
            this.setBackgroundDrawable(roundButtonOffShape);
        }
    }
}
