package app.calculator.keypad;

import android.graphics.Canvas;

/**
 * Draws a button label into the given rectangle; setColor recolors it.
 */
public interface Painter {

    public void setColor(int color);

    public void draw(Canvas canvas, int left, int top, int width, int height);
}
