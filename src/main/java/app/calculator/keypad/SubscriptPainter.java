package app.calculator.keypad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.calculator.util.ViewUtils;

public class SubscriptPainter implements Painter {

    public TextPaint main;
    public TextPaint script;
    public StaticLayout mainLayout;
    public StaticLayout scriptLayout;
    public String mainText;

    public SubscriptPainter(String mainText, String scriptText, float mainSize, float scriptSize) {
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
        // Centres the two first-line widths together. For example, width 100, main 40 and script
        // 20 give an offset of 20, and the vertical offset centres the main layout's height.
        canvas.translate((width - mainLayout.getLineWidth(0) - scriptLayout.getLineWidth(0)) / 2, (height - mainLayout.getHeight()) / 2f);
        mainLayout.draw(canvas);
        // Moves right past the main text plus a ViewUtils.toPixels(1.0f) gap, and down by the main
        // height / 2.5, for example 20px for a 50px main layout.
        canvas.translate(mainLayout.getLineWidth(0) + ViewUtils.toPixels(1.0f), mainLayout.getHeight() / 2.5f);
        scriptLayout.draw(canvas);
        // Undoes both translations so the rest of the canvas is drawn unshifted.
        canvas.restore();
    }
}
