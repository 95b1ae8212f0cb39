/*
 * Draws a fraction-style button label: one slanted stroke through the centre of the rectangle,
 * with upperText to its upper left and lowerText to its lower right, each at its own size. The
 * single Paint is shared, so its text size is changed during every draw.
 */
package app.calculator.keypad;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FractionPainter implements Painter {
    public Paint p;
    public String upperText, lowerText;
    public float upperSize, lowerSize;

    public FractionPainter(String upperText, String lowerText, float upperSize, float lowerSize, float strokeWidth) {
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFFFFF);
        p.setStrokeWidth(strokeWidth);
        this.upperText = upperText;
        this.lowerText = lowerText;
        this.upperSize = upperSize;
        this.lowerSize = lowerSize;
    }

    @Override
    public void setColor(int color) {
        p.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int width, int height) {

        int cx = width / 2 + left;
        int cy = height / 2 + top;
        // Stroke size comes from the width alone. For example, width 100 centred at (50,50) gives
        // h=20 and l=25, and a line from (60,38) to (40,63).
        int h = width / 5;
        int l = width / 4;
        int x = cx + (h / 2), y = cy - (l / 2);
        canvas.drawLine(x, y, x - h, y + l, p);

        p.setTextSize(upperSize);
        canvas.drawText(upperText, cx - upperSize * 0.75f, cy, p);

        p.setTextSize(lowerSize);
        canvas.drawText(lowerText, cx + lowerSize * 0.142f, cy + lowerSize * 0.571f, p);
    }
}
