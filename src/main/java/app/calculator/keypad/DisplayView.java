/*
 * Shows the calculator result in a single-line, end-aligned white TextView inside a frame and
 * turns touches on the frame into calculator actions. Every touch goes through a GestureDetector.
 * A fast horizontal fling sends a key to the swipe listener's keypad delegate. A double tap either
 * copies the display text or opens the text view's context menu. With autoSize on, the text is
 * shrunk to fit on each text change once the frame has a measured width, and again on the next
 * draw after refresh. fitTextSize always starts from maxTextSize, which only setTextSize sets.
 */
package app.calculator.keypad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calc.engine.CalculatorView.DisplaySwipeHandler;
import calc.engine.CalculatorView.DoubleTapHandler;
import calc.engine.CalculatorView.KeyPressDispatcher;

import app.calculator.util.LayoutSizes;

import ru.mivarex.calculator.R;

public class DisplayView extends FrameLayout {

    public interface OnDoubleTapListener {}

    /**
     * This is only a marker type. A set listener must be a DisplaySwipeHandler, whose calculator
     * view's keypad delegate gets the key.
     */
    public interface OnSwipeListener {}

    /**
     * Built as a field initializer, which runs after super(context), so getContext() is already
     * available here.
     */
    public GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With no swipe listener, flings get the detector's default handling.
            if (swipeListener == null)
                return super.onFling(e1, e2, velocityX, velocityY);
            // A horizontal swipe in either direction sends key 61
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                // The first branch is a leftward fling. For example, a start at x=400 and an end
                // at x=250 gives 150 > 120, and a velocity of -900 has abs 900 > 200, so the key
                // is sent.
                KeyPressDispatcher callback = ((DisplaySwipeHandler) swipeListener).calculatorView.keypadDelegate;
                // With no keypad delegate, false reports the fling as unhandled.
                if (callback == null) return false;
                callback.onKeyPressed(61);
                return true;
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                KeyPressDispatcher callback = ((DisplaySwipeHandler) swipeListener).calculatorView.keypadDelegate;
                if (callback == null) return false;
                callback.onKeyPressed(61);
                return true;
            }
            // Shorter or slower flings, and vertical ones, fall through to the default result.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With a listener, this copies the calculator display text and shows a toast. Any
            // exception is caught, and the tap still returns true.
            if (doubleTapListener != null) {

                // The listener is used only through this cast. Its context supplies the clipboard
                // service and the toast, and its calculator view's display supplies the copied
                // text.
                DoubleTapHandler handler = (DoubleTapHandler) doubleTapListener;

                try {

                    ClipboardManager clipboard = (ClipboardManager) handler.context.getSystemService(Context.CLIPBOARD_SERVICE);

                    // "label" is only the clip's description; the copied content is the display
                    // text.
                    ClipData clip = ClipData.newPlainText("label", handler.calculatorView.display.getText());

                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(handler.context, handler.context.getString(R.string.Copied), Toast.LENGTH_SHORT).show();

                } catch (Exception e1) {
                }
                return true;
            } else {
                // With no listener, the context menu opens and the tap then gets the default
                // result.
                textView.showContextMenu();
            }
            return super.onDoubleTap(e);
        }
    });

    public TextView textView;
    /**
     * Upper bound in pixels for the text size; fitTextSize starts here and only shrinks from it.
     */
    public float maxTextSize;
    /**
     * Checked both on text changes and in the pre-draw pass that refresh schedules.
     */
    public boolean autoSize;
    public OnSwipeListener swipeListener;
    public OnDoubleTapListener doubleTapListener;

    public DisplayView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setSingleLine();
        textView.setMaxLines(1);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText("0");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        this.addView(textView, new LayoutParams(LayoutSizes.toPixels(LinearLayout.LayoutParams.FILL_PARENT), LayoutSizes.toPixels(LinearLayout.LayoutParams.WRAP_CONTENT)));

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before the first measure, the width is 0, and a StaticLayout that narrow would
                // wrap every character. The fit for that case is left to the pre-draw pass from
                // refresh.
                if (autoSize && getMeasuredWidth() != 0) {
                    fitTextSize(DisplayView.this, s);
                }
            }
        });

        // Schedules the first fit for after layout, when the width is known.
        refresh();
    }

    /**
     * Fits the shown text once more on the next draw, as on the first one; a rebuilt layout calls
     * this, since the width may have changed.
     */
    public void refresh() {
        textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so each refresh call fits once. Returning
                // true lets the draw go ahead.
                textView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (autoSize) {
                    fitTextSize(DisplayView.this, textView.getText());
                }
                return true;
            }
        });
    }

    // Shrinks the text in 2px steps until it fits on one line or reaches 16dp
    public static void fitTextSize(DisplayView view, CharSequence s) {
        float currentTextSize = view.maxTextSize;
        view.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        // The floor is 16dp in pixels, for example 32px at density 2. The check comes before each
        // shrink, so a text that never fits goes 40, 38 … 32, 30 and ends at 30px, one step under
        // the floor.
        while (currentTextSize >= 16.0f * view.getContext().getResources().getDisplayMetrics().density) {
            try {
                // Lays the text out at the frame's measured width with no extra spacing; more than
                // one line means it does not fit.
                if (new StaticLayout(s, view.textView.getPaint(), view.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false).getLineCount() > 1) {
                    currentTextSize -= 2.0f;
                    view.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                } else {
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            gestureDetector.onTouchEvent(ev);
        } catch (Exception e) {
        }
        // Always consuming the touch keeps the later events of the gesture coming to the detector.
        return true;
    }

    public void setAutoTextSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setOnDoubleTapListener(final OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setText(String text) {
        // Dots are shown as commas, so getText returns the comma form and not the string passed
        // here.
        textView.setText(text.replace(".", ","));
    }

    public void setTextSize(float size) {
        maxTextSize = size;
        // Also applies the size at once, without waiting for a fit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
