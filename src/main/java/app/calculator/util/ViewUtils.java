/*
 * Converts dp values to whole pixels with a shared scale and blends two colors channel by channel.
 */
package app.calculator.util;

import android.graphics.Color;

public class ViewUtils {
    public static float scale = 1;

    public static int toPixels(float dp) {
        if (dp == 0) return 0;
        // Rounds up, so a scale of 2.5 and 3 dp give 7.5 and then 8 pixels.
        return (int) Math.ceil(scale * dp);
    }

    // Interpolates each ARGB channel from color1 towards color2 by ratio
    public static int blendColors(int color1, int color2, float ratio) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a1 = Color.alpha(color1);
        // Each channel moves by a truncated fraction of its difference: red going from 0 to 255 at
        // ratio 0.5 gives 127.
        return Color.argb(
                a1 + (int) ((Color.alpha(color2) - a1) * ratio),
                r1 + (int) ((Color.red(color2) - r1) * ratio),
                g1 + (int) ((Color.green(color2) - g1) * ratio),
                b1 + (int) ((Color.blue(color2) - b1) * ratio));
    }
}
