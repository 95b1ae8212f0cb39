package app.calculator.keypad;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a fixed icon from four strokes that scale with width: a slash, a horizontal bar, and a
 * cross made of two crossing lines.
 */
public class IconPainter implements Painter {

    public Paint p;

    public IconPainter(float strokeWidth) {
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF000000);
        p.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setColor(int color) {
        p.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int width, int height) {

        int cx = width / 2 + left;
        int cy = height / 2 + top;

        int h = width / 5;
        int l = width / 4;
        int x = cx + (h / 2), y = cy - (l / 2);
        // Integer division means narrow buttons shrink strokes to zero length. For example, width
        // 7 gives ul = 0.
        int ul = width / 8;
        canvas.drawLine(x, y, x - h, y + l, p);
        canvas.drawLine(cx + (width / 30), cy + (width / 13), cx + (width / 30) + ul, cy + (width / 13), p);
        // This line and the next share the same center and form the cross.
        canvas.drawLine(cx - (width / 6), y + (ul / 2f), cx - (width / 6) + ul, y + (ul / 2f), p);
        canvas.drawLine(cx - (width / 6) + (ul / 2f), y, cx - (width / 6) + (ul / 2f), y + ul, p);
    }
}
