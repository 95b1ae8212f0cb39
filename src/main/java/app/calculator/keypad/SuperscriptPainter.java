/*
 * Draws mainText with scriptText to its right at the same top edge, so the smaller script reads as
 * raised, centring the pair in the rectangle. The constructor takes scriptSize before mainSize,
 * the reverse of SubscriptPainter. The script layout wraps at twice mainSize. The main layout is
 * built on the first draw from that width and reused after that.
 */
package app.calculator.keypad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.calculator.util.ViewUtils;

public class SuperscriptPainter implements Painter {

    public TextPaint main;
    public TextPaint script;
    public StaticLayout mainLayout;
    public StaticLayout scriptLayout;
    public String mainText;

    public SuperscriptPainter(String mainText, String scriptText, float scriptSize, float mainSize) {
        this.mainText = mainText;
        main = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        main.setTextSize(mainSize);
        main.setColor(0xFFFFFFFF);
        script = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        script.setTextSize(scriptSize);
        script.setColor(0xFFFFFFFF);
        scriptLayout = new StaticLayout(scriptText, script, (int) (mainSize * 2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    @Override
    public void setColor(int color) {
        main.setColor(color);
        script.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int width, int height) {
        if (mainLayout == null)
            mainLayout = new StaticLayout(mainText, main, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        // Centres the combined first-line widths horizontally and the main layout's height
        // vertically. For example, width 120, main 50 and script 30 give an x offset of 20.
        canvas.translate((width - mainLayout.getLineWidth(0) - scriptLayout.getLineWidth(0)) / 2, (height - mainLayout.getHeight()) / 2f);
        mainLayout.draw(canvas);
        // Moves right past the main text plus a small gap, with no vertical shift, so both tops
        // line up.
        canvas.translate(mainLayout.getLineWidth(0) + ViewUtils.toPixels(1.0f), 0);
        scriptLayout.draw(canvas);
        canvas.restore();
    }
}
