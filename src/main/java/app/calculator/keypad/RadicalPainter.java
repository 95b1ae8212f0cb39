/*
 * Draws a radical sign: a steep stroke, a bar running right from its top, and a short tick at its
 * foot. lowerText sits under the bar, and upperText sits to the upper left in the index position.
 * All stroke lengths are floats; the bar and tick scale with lowerSize, the main stroke with
 * width.
 */
package app.calculator.keypad;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RadicalPainter implements Painter {
    public Paint p;
    public String upperText, lowerText;
    public float upperSize, lowerSize;

    public RadicalPainter(String upperText, String lowerText, float upperSize, float lowerSize, float strokeWidth) {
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
        float h = width / 11f;
        float l = width / 4f;

        float x1 = cx + (h / 2), y1 = cy - (l / 2), x2 = x1 - h, y2 = y1 + l;
        // For example, with lowerSize 30 the bar is 18px long, and the tick runs from the stroke's
        // lower end 3px left and 12px up.
        float ul = lowerSize * 0.6f;
        canvas.drawLine(x1, y1, x2, y2, p);
        canvas.drawLine(x1, y1, x1 + ul, y1, p);
        canvas.drawLine(x2, y2, x2 - lowerSize * 0.1f, y2 - lowerSize * 0.4f, p);

        p.setTextSize(upperSize);
        canvas.drawText(upperText, cx - upperSize * 0.7f, cy - upperSize * 0.2f, p);

        p.setTextSize(lowerSize);
        canvas.drawText(lowerText, cx + lowerSize * 0.28f, cy + lowerSize * 0.28f, p);
    }
}
