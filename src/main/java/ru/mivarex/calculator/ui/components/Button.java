/*
 * A rounded calculator key that paints a pill-shaped background, then either a Painter or centered
 * text taken from the active KeyState, and tells a ReleaseListener when a touch lifts. Slot 0 of
 * the states array holds the constructor's default state; whenever the active slot is null, the
 * text, key code and painter fall back to that default. The text layout is rebuilt on every
 * measure, and later through refreshLayout once onLayout has run. A touch-down lightens the
 * background, a release starts a fade that onDraw steps frame by frame, and setHoldState animates
 * a color swap through the holdAnimationProgress property.
 */
package ru.mivarex.calculator.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.annotation.Keep;

import app.calculator.keypad.Painter;
import app.calculator.util.ViewUtils;

public class Button extends View {
    /**
     * Two slots, with stateIndex choosing the active one; slot 0 starts as defaultState.
     */
    public KeyState[] states = new KeyState[2];
    public KeyState defaultState;
    public int stateIndex;

    /**
     * -1 means no explicit size, so buildTextLayout sets text to a third of the smaller side; a
     * 120x90 key gets 30 px text.
     */
    public float textSize = -1f;
    public int textWidth, textBottom;
    public StaticLayout textLayout;
    public int span = 1;
    public boolean pressed = false;
    /**
     * Set by onLayout and cleared on detach; it decides whether refreshLayout rebuilds now or only
     * requests layout.
     */
    public boolean laidOut;

    public int backgroundColor = 0xffa6a6a6;
    public int textColor = 0xffffffff;
    public Paint backgroundPaint;
    public TextPaint textPaint;

    public RectF rect = new RectF();

    public ReleaseListener delegate;

    public AnimatorSet holdAnimator;
    public boolean holding;
    /**
     * Runs from 0 to 1 and is written by the hold ObjectAnimator through setHoldAnimationProgress.
     */
    public float holdProgress;

    public long lastFrameTime;
    /**
     * Set to 1 when a release starts the fade and stepped down to 0 in onDraw; lastFrameTime is
     * the previous step's timestamp.
     */
    public float fadeProgress;

    public Button(Context context, int keyCode) {
        super(context);

        setHapticFeedbackEnabled(true);

        states[0] = defaultState = new KeyState(keyCode);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ViewUtils.toPixels(16));
        textPaint.setColor(textColor);
    }

    private KeyState getCurrentState() {
        return states[stateIndex];
    }

    /**
     * Only a change to the active slot rebuilds; clearing the active slot moves stateIndex back to
     * 0 so drawing uses slot 0.
     */
    public void setState(int state, KeyState keyState) {
        states[state] = keyState;
        if (stateIndex == state) {
            if (keyState == null) {
                stateIndex = 0;
            }

            refreshLayout();
        }
    }

    public final boolean refreshLayout() {
        if (!laidOut) {
            requestLayout();
            return true;
        }

        return buildTextLayout(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * An exception from StaticLayout is swallowed, leaving the previous layout and sizes in place.
     * A non-null state with null text clears the layout rather than using the default text.
     */
    public final boolean buildTextLayout(int width, int height) {
        KeyState state = getCurrentState();
        String text = state == null ? defaultState.text : state.text;
        if (text != null) {
            try {
                if (textSize == -1) {
                    textPaint.setTextSize(Math.min(width, height) / 3.f);
                }

                textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
                if (textLayout.getLineCount() > 0) {
                    textWidth = (int) Math.ceil(textLayout.getLineWidth(0));
                    textBottom = textLayout.getLineBottom(0);
                }
            } catch (Exception ignore) {
            }
        } else {
            textLayout = null;
            textWidth = 0;
            textBottom = 0;
        }

        invalidate();

        return true;
    }

    /**
     * Kept from shrinking because the ObjectAnimator finds this getter and its setter by
     * reflection from the property name.
     */
    @Keep
    public float getHoldAnimationProgress() {
        return holdProgress;
    }

    public int getKeyCode() {
        KeyState state = getCurrentState();
        return state == null ? defaultState.keyCode : state.keyCode;
    }

    public int getSpan() {
        return span;
    }

    public KeyState[] getStates() {
        return states;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        laidOut = false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only records that layout happened; the view has no children to place.
        laidOut = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilds the text for the measured size on every measure pass.
        buildTextLayout(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int x = getPaddingStart();
        int y = getPaddingTop();

        // Half the smaller side gives round ends: a 200x100 key gets radius 50.
        int radius = Math.min(width, height) / 2;

        rect.set(x, y, x + width - getPaddingRight(), y + height - getPaddingBottom());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);

        KeyState state = getCurrentState();

        if (state == null) {
            state = defaultState;
        }

        // A painter takes precedence over text.
        Painter painter = state.painter;

        if (painter != null) {
            painter.draw(canvas, x, y, width, height);
        } else if (textLayout != null) {
            canvas.save();
            // Width 100 and textWidth 40 give an x offset of 30 from the start padding.
            canvas.translate(x + width / 2f - textWidth / 2f, y + height / 2f - textBottom / 2f);
            textLayout.draw(canvas);
            canvas.restore();
        }

        // Fade out the press highlight over about 180 ms, one frame at a time
        if (fadeProgress > 0) {
            long newTime = System.currentTimeMillis();
            // Each step is capped at 17 ms, so the fade from 1 to 0 takes at least 11 frames even
            // after a long gap since lastFrameTime.
            long dt = Math.min(17, newTime - lastFrameTime);
            lastFrameTime = newTime;

            fadeProgress -= ((float) dt) / 180.f;

            // Redrawing is scheduled only while progress remains, which ends the frame loop at 0.
            if (fadeProgress < 0) {
                fadeProgress = 0;
            } else {
                invalidate();
            }

            if (fadeProgress > 0) {
                // The alpha scales with progress, so 0.5 gives 38, and it never exceeds the level
                // set on touch-down.
                int alpha = (int) Math.min(76.5f, 76.5f * fadeProgress);
                backgroundPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.LIGHTEN));
            } else {
                backgroundPaint.setColorFilter(null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The flag ignores a repeated down until an up or cancel clears it.
                if (!pressed) {
                    pressed = true;

                    playSoundEffect(SoundEffectConstants.CLICK);

                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    backgroundPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(76, 255, 255, 255), PorterDuff.Mode.LIGHTEN));
                    // Stops any running fade, so the full highlight stays while the key is held.
                    fadeProgress = 0;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real lift notifies the listener; a cancel just clears the highlight.
                if (event.getAction() == MotionEvent.ACTION_UP && delegate != null) {
                    delegate.onReleased(this);
                }

                // The fade starts only if a highlight is showing.
                if (backgroundPaint.getColorFilter() != null) {
                    fadeProgress = 1;
                    invalidate();
                }

                pressed = false;
                break;
        }

        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        // This does not call the View implementation, so the color goes only to backgroundPaint,
        // which onDraw paints.
        if (color == backgroundColor) {
            return;
        }

        backgroundColor = color;
        backgroundPaint.setColor(color);
    }

    public void setDelegate(ReleaseListener listener) {
        delegate = listener;
    }

    @Keep
    public void setHoldAnimationProgress(float progress) {
        holdProgress = progress;

        // holdProgress is the blend factor for both colors; the fields backgroundColor and
        // textColor stay unchanged as the endpoints.
        int backColor = ViewUtils.blendColors(backgroundColor, textColor, holdProgress);
        int textColor = ViewUtils.blendColors(this.textColor, backgroundColor, holdProgress);

        backgroundPaint.setColor(backColor);

        textPaint.setColor(textColor);

        KeyState state = getCurrentState();

        Painter painter = state == null ? defaultState.painter : state.painter;
        if (painter != null) {
            painter.setColor(textColor);
        }

        invalidate();
    }

    /**
     * Cancelling the old animator fires its cancel listener, which flips holding; assigning
     * holding afterwards overrides that flip.
     */
    public void setHoldState(boolean hold) {
        if (holding == hold) {
            return;
        }

        if (holdAnimator != null) {
            holdAnimator.cancel();
            holdAnimator = null;
        }

        holding = hold;

        holdAnimator = new AnimatorSet();
        // The single-value form starts from the current getter value, so a reversed hold continues
        // from mid-animation over 300 ms.
        holdAnimator.playTogether(
                ObjectAnimator.ofFloat(this, "holdAnimationProgress", hold ? 1f : 0f)
        );
        holdAnimator.setDuration(300);
        holdAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled animation flips the hold flag back
                holding = !holding;
            }
        });
        holdAnimator.start();
    }

    public void setPainter(Painter painter) {
        // Affects only the default state and does not redraw.
        defaultState.painter = painter;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    /**
     * Equal or both-null text skips the rebuild; the new text shows only when the active slot is
     * null or is the default state.
     */
    public void setText(String text) {
        if (defaultState.text == null && text == null) {
            return;
        }

        if (defaultState.text != null && defaultState.text.equals(text)) {
            return;
        }

        defaultState.text = text;
        refreshLayout();
    }

    public void setTextColor(int color) {
        if (color == textColor) {
            return;
        }

        textColor = color;
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        if (textSize == size) {
            return;
        }

        // An explicit size stops the automatic one-third sizing in buildTextLayout.
        textSize = size;
        textPaint.setTextSize(size);
        refreshLayout();
    }

    /**
     * Called on a touch lift only, never on a cancel.
     */
    public interface ReleaseListener {
        void onReleased(Button sender);
    }

    /**
     * A key code plus optional text or painter; when both are set, onDraw uses the painter.
     */
    public static class KeyState {
        public int keyCode;
        public String text;
        public Painter painter;

        public KeyState(int keyCode) {
            this.keyCode = keyCode;
        }

        public KeyState(int keyCode, String text) {
            this.keyCode = keyCode;
            this.text = text;
        }

        public KeyState(int keyCode, Painter painter) {
            this.keyCode = keyCode;
            this.painter = painter;
        }
    }
}
