package app.calculator.keypad;

import android.graphics.Canvas;

/**
 * Draws a button label into the given rectangle; setColor2 recolors it.
 */
abstract public interface Painter {

    public void setColor2(int color);

    public void draw(Canvas canvas, int left, int top, int width, int height);
}
