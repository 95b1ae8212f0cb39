/*
 * Custom view that plays a one-shot reveal animation. start covers the view with vertical dark
 * bars one unit wide, where the unit is 24 dp converted to pixels. Each onDraw removes bars that
 * have collapsed and shrinks the rest, with even positions shrinking from the top and odd
 * positions from the bottom. It then grows a centred orange circle along a bounce curve, draws up
 * to four centred text lines sized with the circle, and paints the remaining bars over them. The
 * view keeps invalidating itself until progress reaches 1 and no bars remain.
 */
package ru.mivarex.calculator.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EasterEggView extends View {

    /**
     * Turns progress into the factor that scales both the circle radius and the text sizes.
     */
    public final BounceInterpolator interpolator = new BounceInterpolator();

    /**
     * Shared by the circle and the bars; onDraw sets its colour before each use.
     */
    public final Paint circlePaint;

    public final TextPaint textPaint;

    /**
     * Null until start fills it; onDraw only reads it after start has run.
     */
    public List<Rect> lines;

    /**
     * Starts at 0 and rises by 0.012 per frame, so it reaches 1 after 84 frames.
     */
    public float progress;

    public String text1;

    public String text2;

    public String text3;

    public String text4;

    /**
     * Set by start; until then onDraw draws nothing.
     */
    public boolean started;

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        if (!this.started)
            return;

        if (this.lines == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lines");
            throw null;
        }

        // Collapsed bars are removed before the shrink step, so a bar whose top has passed its
        // bottom is drawn for one more frame and then dropped.
        if (!this.lines.isEmpty()) {
            // Drop the bars that have fully collapsed
            Iterator<Rect> iterator = this.lines.iterator();
            while (iterator.hasNext()) {
                Rect rect = iterator.next();
                if (rect.top > rect.bottom)
                    iterator.remove();
            }

            // Shrink the bars: even ones from the top, odd ones from the bottom
            int index = 0;
            for (Rect rect : this.lines) {
                int density = (int) this.getDensity();
                // rect.left / size is the bar's column; integer halving plus 12, times the
                // truncated density, gives the step. For example, at density 2.0 (size 48), column
                // 5 gives (5 / 2 + 12) * 2 = 28 px per frame.
                int step = (rect.left / this.getSize() / 2 + 12) * density;
                // Parity is taken from the bar's position in the current list, so once earlier
                // bars are removed a bar can switch direction.
                if (index != 0 && index % 2 != 0)
                    rect.bottom -= step;
                else
                    rect.top += step;
                index++;
            }
        }

        if (this.progress < 1.0F)
            this.progress += 0.012F;

        if (this.progress > 0.0F) {
            float radFactor = this.interpolator.getInterpolation(this.progress);
            this.circlePaint.setColor(Color.parseColor("#ff9501"));
            // The radius is half the smaller side divided by 2.05, so even at full size the circle
            // stops just short of the edges.
            canvas.drawCircle(this.getWidth() / 2.0F, this.getHeight() / 2.0F,
                    Math.min(this.getWidth(), this.getHeight()) / 2.05F * radFactor, this.circlePaint);
            String text;
            // The four lines are 24, 32, 24 and 16 dp tall, scaled by the bounce factor. Their
            // baselines sit 36 dp above centre, at centre, and 36 and 68 dp below centre. Each is
            // centred horizontally by its measured width.
            if ((text = this.text1) != null) {
                this.textPaint.setTextSize(24.0F * this.getDensity() * radFactor);
                canvas.drawText(text, (this.getWidth() - this.textPaint.measureText(text)) / 2.0F,
                        this.getHeight() / 2.0F - 36.0F * this.getDensity(), this.textPaint);
            }

            if ((text = this.text2) != null) {
                this.textPaint.setTextSize(32.0F * this.getDensity() * radFactor);
                canvas.drawText(text, (this.getWidth() - this.textPaint.measureText(text)) / 2.0F,
                        this.getHeight() / 2.0F, this.textPaint);
            }

            if ((text = this.text3) != null) {
                this.textPaint.setTextSize(24.0F * this.getDensity() * radFactor);
                canvas.drawText(text, (this.getWidth() - this.textPaint.measureText(text)) / 2.0F,
                        this.getHeight() / 2 + 36.0F * this.getDensity(), this.textPaint);
            }
            if ((text = this.text4) != null) {
                this.textPaint.setTextSize(16.0F * this.getDensity() * radFactor);
                canvas.drawText(text, (this.getWidth() - this.textPaint.measureText(text)) / 2.0F,
                        this.getHeight() / 2 + 68.0F * this.getDensity(), this.textPaint);
            }
        }

        if (this.lines == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lines");
            throw null;
        }

        // Drawn after the circle and the text, so the bars hide them until they shrink away.
        for (Rect rect : this.lines) {
            this.circlePaint.setColor(Color.parseColor("#333333"));
            canvas.drawRect(rect, this.circlePaint);
        }

        // Stops redrawing only once progress has reached 1 and every bar has been removed;
        // otherwise invalidate schedules the next frame.
        if (!(this.progress < 1.0F)) {
            if (this.lines == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lines");
                throw null;
            }

            if (this.lines.isEmpty())
                return;
        }

        this.invalidate();
    }

    /**
     * The bar count uses integer division, so a strip at the right edge narrower than one unit
     * gets no bar. For example, a width of 1000 with size 48 gives 20 bars covering 960 px.
     * progress is reset here, so calling start again replays the animation.
     */
    public final void start() {
        this.lines = new ArrayList<>();
        int count = this.getWidth() / this.getSize();

        for (int column = 0; column < count; ++column) {
            if (this.lines == null)
                Intrinsics.throwUninitializedPropertyAccessException("lines");

            this.lines.add(new Rect(this.getSize() * column, 0,
                    this.getSize() * column + this.getSize(), this.getHeight()));
        }
        this.progress = 0.0F;
        this.started = true;
        this.invalidate();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public EasterEggView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Intrinsics.checkNotNullParameter(context, "context");

        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setColor(Color.RED);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setStrokeWidth(this.getSize());
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public EasterEggView(Context context) {
        this(context, null, 0);
    }

    public EasterEggView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read from the resources on every call, so a later density change is picked up.
     */
    private float getDensity() {
        Resources resources = this.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");

        return resources.getDisplayMetrics().density;
    }

    /**
     * 24 dp truncated to whole pixels; at density 2.625 this is 63.
     */
    private int getSize() {
        return (int) (24.0F * this.getDensity());
    }

    public final String getText1() {
        return this.text1;
    }

    /**
     * onDraw reads the text fields every frame, so a change made while the animation runs appears
     * on the next frame.
     */
    public final void setText1(String text1) {
        this.text1 = text1;
    }

    public final String getText2() {
        return this.text2;
    }

    public final void setText2(String text2) {
        this.text2 = text2;
    }

    public final String getText3() {
        return this.text3;
    }

    public final void setText3(String text3) {
        this.text3 = text3;
    }

    public final String getText4() {
        return this.text4;
    }

    public final void setText4(String text4) {
        this.text4 = text4;
    }
}
