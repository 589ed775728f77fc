/*
 * Builds a fixed round white icon from an embedded PNG: the Base64 text is decoded to bytes, the
 * bytes to a Bitmap, and the Bitmap is shown inside a circle whose size and padding scale with the
 * density passed in. The size is a 35 unit square, and the background is a white rounded shape
 * with half that size as corner radius, which makes it a circle.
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

public final class LargeRoundIconView extends ImageView {
    public LargeRoundIconView(Context context, float density) {
        super(context);

        // Base64 png
        final String base64EncodedIcon = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsTAAALEwEAmpwYAAACxklEQVRoge2YzWsTURTFf0msUAttFypRMUsXVnRhbfsfqCgIhSoo6t8hLgSruPOLgi5dqAvduMzWjQtBqGK6kYpgjV9JaCVNU6WNi3uHDNE0k7lvklTnwGXC5N0z57z35s19D2LEiBHjf8MI8ABYAH4BtYDxE/gIPAL2dVp0I8aAMsHFN4sfwGhUIl8DJY33QKrh/wTw1oEJL15FZaTxQUMN/190aMKLU1GZaYYdwBcHwhvjA392WGQGJoE3EZjw4iVwAtjZrrh+4C6QB9YjFBhF5IHb6oF7PSDIGjcTwDdkymxmLCQQR72I78AakA7QdgXcD3MJmAFOAhmgT2Mv8hLPAMUWHEVgGBhAKoYgz3VmoAJcVwF+DKMvow9DwDXNaWUk30kj88ABFbkFOAc8A5Z8bUp676y2QXPmm3AWgK9taDCbeEd9Hk8AuQA5OWBcc9LKYdVhnk4jKmgKqLaRW9UcgP3AcjeNTPtGYjVE/qpvZC51y0gBGETm+5yBZ045+pFvWseN3NGevGDsyRpwXrluheVIEh5ZvU5t2CoYPI7shq1aIGwv7tH8RQOHF4vKtTssh6VE6QO2IquNC2xDXv61MMmWqQVixBVMXBYjaWRKlC0CFGWkCtgVlsBi5JBeXxg4PHgcB8MSWIwc1+tDA4cHj+OohSTsSlNCqtgUweqrZpFTjgFkDxKWx7Rs3tDOGCNcrbSsuQCXjVpMySvUa6VJmu8v/hYVzQE40maucyM1ZAeXUUGjwGyAnFngsOZkkDNgqw4zQQ3ZxU2osCRwBngKfEaOmNb19xPgNPVFZhz45EiDExJvmk0jFbEf3p7dj0HgquY4eX4UpyhLyGhkkSlU0PvbkW/PMWRUnB6N9vJxUFuw1lo9g3/FSCWJbC83O4pJ3NRK3cbjFPAc2fynkT2Byz1GlKgiH9L7wJUua4kRI0aMNvEbAJmNf81DMOkAAAAASUVORK5CYII=";

        final byte[] iconBytes = Base64.decode(base64EncodedIcon, Base64.DEFAULT);

        // decodeByteArray returns null when the bytes are not a valid image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

        // Size is 35 units times density; density 2.0 gives 70, cut to an int for the layout.
        float exactSize = density * 35f;
        int size = (int) exactSize;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);

        // Padding is 7 units times density, so density 2.0 leaves 14 pixels on each side.
        int padding = (int) (density * 7.0);

        this.setLayoutParams(layoutParams);
        this.setPadding(padding, padding, padding, padding);
        this.setImageBitmap(bitmap);
        // Replaced by the rounded drawable set just below.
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
