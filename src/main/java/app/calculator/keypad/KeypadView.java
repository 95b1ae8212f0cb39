/*
 * Arranges calculator key buttons in a grid, labels them by key code, and routes touches and key
 * releases. addButton labels each button, indexes it under the key code of each of its states and
 * attaches the shared release listener. onMeasure sizes the cells from the column count and
 * padding, and onLayout places the children using the sizes and offset that onMeasure stored, so a
 * measure pass must come before layout. Touches are hit-tested in onTouchEvent and forwarded to
 * one pressed button at a time. On each release, updateKeys (which subclasses may override)
 * adjusts related keys before the code goes to the delegate.
 */
package app.calculator.keypad;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import calc.engine.CalculatorView;

import java.util.ArrayList;

import ru.mivarex.calculator.ui.components.Button;

public abstract class KeypadView extends ViewGroup {

    /**
     * Holds buttons in the order addButton received them; onTouchEvent hit-tests in this order and
     * onMeasure counts grid cells from this list, not from the children.
     */
    public final ArrayList<Button> buttons = new ArrayList<>();
    /**
     * Maps the key code of each non-null state of each button to that button, so setKeyHeld can
     * also find a key by an alternate-state code. A later button with the same code replaces the
     * earlier entry.
     */
    public final SparseArray<Button> buttonsByCode = new SparseArray<>();

    /**
     * Cell width, cell height and the left offset are written by onMeasure and read by onLayout;
     * they stay zero until a measure pass has run.
     */
    public float buttonWidth;
    public float buttonHeight;
    public float offsetX;

    /**
     * The button now receiving forwarded touch events; a touch that slides onto another button
     * cancels this one and presses the new one.
     */
    public Button pressedButton;
    /**
     * Must be positive, because onMeasure divides the cell count by it with integer division.
     */
    public int cols = 4;
    /**
     * Gap between neighbouring cells, used both across and down and taken as pixels as it stands.
     */
    public float padding = 12;
    /**
     * When false, onMeasure makes the cells square by setting the width to the computed height.
     */
    public boolean buttonStretching;

    /**
     * The most recently added button whose key code is 1; updateKeys switches its label between
     * "AC" and "C".
     */
    public Button clearButton;

    public KeypadDelegate delegate;

    public static final class KeyKinds {
        /**
         * True for nine codes; among them, 4, 5, 19 and 20 are the ones addButton labels +, —, ÷
         * and ×, and 53 is the one it labels EE.
         */
        public static final boolean isOperator(int keyCode) {
            return (keyCode == 4
                    || keyCode == 5
                    || keyCode == 20
                    || keyCode == 19
                    || keyCode == 44
                    || keyCode == 58
                    || keyCode == 55
                    || keyCode == 56
                    || keyCode == 53);
        }

        // Key codes 7..16 are the digits 0..9
        public static final boolean isDigit(int keyCode) {
            return (keyCode == 7
                    || keyCode == 8
                    || keyCode == 9
                    || keyCode == 10
                    || keyCode == 11
                    || keyCode == 12
                    || keyCode == 13
                    || keyCode == 14
                    || keyCode == 15
                    || keyCode == 16);
        }
    }

    public KeypadView(Context context) {
        super(context);
    }

    /**
     * Reads the key code once, so the label follows the button's current state at the time of the
     * call. Codes missing from the switch get no text here.
     */
    public final void addButton(Button button) {
        int keyCode = button.getKeyCode();
        buttons.add(button);

        for (Button.KeyState state : button.getStates()) {
            if (state != null) {
                buttonsByCode.put(state.keyCode, button);
            }
        }

        // Label the button according to its key code
        switch (keyCode) {
            // Code 1 is also remembered as clearButton, so that digit and clear releases can
            // relabel it.
            case 1:
                button.setText("AC");
                this.clearButton = button;
                break;
            case 2:
                button.setText(",");
                break;
            case 17:
                button.setText("(");
                break;
            case 18:
                button.setText(")");
                break;
            case 19:
                button.setText("÷");
                break;
            case 20:
                button.setText("×");
                break;

            // Zero takes two cells; onMeasure and onLayout give it two cell widths plus one
            // padding gap.
            case 7:
                button.setText("0");
                button.setSpan(2);
                break;
            case 8:
                button.setText("1");
                break;
            case 9:
                button.setText("2");
                break;
            case 10:
                button.setText("3");
                break;
            case 11:
                button.setText("4");
                break;
            case 12:
                button.setText("5");
                break;
            case 13:
                button.setText("6");
                break;
            case 14:
                button.setText("7");
                break;
            case 15:
                button.setText("8");
                break;
            case 16:
                button.setText("9");
                break;
            case 4:
                button.setText("+");
                break;
            case 5:
                button.setText("—");
                break;
            case 3:
                button.setText("+/-");
                break;
            case 6:
                button.setText("=");
                break;
            case 21:
                button.setText("%");
                break;
            case 22:
                button.setText("mc");
                break;
            case 23:
                button.setText("m+");
                break;
            case 24:
                button.setText("m-");
                break;
            case 25:
                button.setText("mr");
                break;
            case 40:
                button.setText("π");
                break;
            case 54:
                button.setText("x!");
                break;
            case 38:
                button.setText("Rad");
                break;
            case 39:
                button.setText("Rand");
                break;
            case 53:
                button.setText("EE");
                break;
            case 28:
                button.setText("sin");
                break;
            case 26:
                button.setText("cos");
                break;
            case 30:
                button.setText("tan");
                break;
            case 32:
                button.setText("sinh");
                break;
            case 34:
                button.setText("cosh");
                break;
            case 36:
                button.setText("tanh");
                break;
            case 50:
                button.setText("ln");
                break;
            case 52:
                button.setText("e");
                break;
        }

        // addView makes the button a child, so it takes part in measure and layout.
        addView(button);
        // buttonListener is an instance field, initialized before any subclass constructor body
        // runs, so subclasses that call addButton from their constructor attach a non-null
        // listener.
        button.setDelegate(buttonListener);
    }

    /**
     * One listener is shared by all buttons. It runs updateKeys before it dispatches the code, so
     * labels and hold states have already changed by the time the delegate handles the press.
     */
    public final Button.ReleaseListener buttonListener = new Button.ReleaseListener() {
        @Override
        public final void onReleased(Button btn) {
            // Read before updateKeys, which may switch the button to another state; the delegate
            // gets the code read at this point.
            int code = btn.getKeyCode();
            updateKeys(btn);

            KeypadDelegate delegate = getDelegate();
            // The delegate must also implement CalculatorView.KeyPressDispatcher. Any other
            // KeypadDelegate throws ClassCastException on the first key release.
            if (delegate != null) ((CalculatorView.KeyPressDispatcher) delegate).onKeyPressed(code);
        }
    };

    /**
     * Updates the keys that a released key changes. Code 1 sets the clear label back to "AC", and a
     * digit switches it to "C". Other keys leave the label as it is.
     */
    public void updateKeys(Button button) {
        int code = button.getKeyCode();
        if (code == 1) {
            if (clearButton == null) return;
            clearButton.setText("AC");
        } else {
            // Without a clearButton, a digit falls through to the memory checks, which don't match
            // digits, so nothing changes.
            if (clearButton != null && KeyKinds.isDigit(code)) {
                clearButton.setText("C");
            } else {
                // Memory add/subtract marks "mr" as held, memory clear releases it
                if (code == 23 || code == 24) {
                    // Key 25 is looked up through buttonsByCode, so nothing happens if no button
                    // has that code in any of its states.
                    setKeyHeld(25, true);
                } else if (code == 22) {
                    setKeyHeld(25, false);
                }
            }
        }
    }

    // Routes the touch to the button under the finger, cancelling the previously pressed one
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Coordinates are truncated to whole pixels and compared with strict inequalities, so a
        // touch exactly on a button edge or in a padding gap hits no button.
        int x = (int) ev.getX(), y = (int) ev.getY();
        boolean pressedFound = false;
        for (Button button : buttons) {
            if (x > button.getX() && x < (button.getX() + button.getMeasuredWidth()) &&
                    y > button.getY() && y < (button.getY() + button.getMeasuredHeight())) {
                // For the same button as before, the event is forwarded with its own action,
                // shifted into the button's local coordinates.
                if (pressedButton == button) {
                    if (pressedButton != null) {
                        pressedButton.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), x - button.getX(), y - button.getY(), ev.getMetaState()));
                    }
                } else {
                    // For a different button, the old one gets a cancel and the new one gets a
                    // synthetic down, so sliding a finger across keys moves the press instead of
                    // keeping it on the first key.
                    if (pressedButton != null) {
                        pressedButton.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, x - button.getX(), y - button.getY(), ev.getMetaState()));
                    }
                    pressedButton = button;
                    pressedButton.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, x - button.getX(), y - button.getY(), ev.getMetaState()));
                }
                pressedFound = true;
                break;
            }
        }

        if (!pressedFound && pressedButton != null && (ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (pressedButton != null) {
                pressedButton.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            }
        }

        // Returns true in every case, so this view keeps receiving the rest of the gesture even
        // when the touch lands between buttons.
        return true;
    }

    /**
     * Finds the button by any of its state codes; for a code with no button, nothing happens.
     */
    public final void setKeyHeld(int code, boolean flag) {
        Button button = buttonsByCode.get(code);
        if (button != null) button.setHoldState(flag);
    }

    public final int getCols() {
        return cols;
    }

    public final void setCols(int value) {
        cols = value;
    }

    public final float getPadding() {
        return padding;
    }

    public final void setPadding(float value) {
        padding = value;
    }

    public final void setButtonStretching(boolean value) {
        buttonStretching = value;
    }

    public final KeypadDelegate getDelegate() {
        return delegate;
    }

    public final void setDelegate(KeypadDelegate value) {
        delegate = value;
    }

    // Lays the buttons out in a grid of cols columns; a spanning button takes several cells
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // i walks the children, while index counts grid cells, and a spanning button moves index
        // on by its extra cells. In the scientific keypad, the two-cell zero at cell 46 (row 4,
        // column 6) also fills cell 47, so the next key goes to cell 48, column 8.
        int count = getChildCount();
        int i = 0;
        int index = 0;
        // ox adds up the widths actually laid out across a row, while oy is computed from the row
        // number.
        float ox = offsetX;

        while (i < count) {
            View child = getChildAt(i);
            if (child instanceof Button) {
                int col = index % cols;
                int row = index / cols;
                float w = buttonWidth;
                float h = buttonHeight;
                float oy = row * h + row * padding;
                if (((Button) child).getSpan() > 1) {
                    w = buttonWidth * ((Button) child).getSpan() + padding * (((Button) child).getSpan() - 1);
                    index = index + ((Button) child).getSpan() - 1;
                }
                child.layout((int) ox, (int) oy, (int) w + (int) ox, (int) h + (int) oy);
                // The row wraps after the button's last cell, so a spanning key in the final
                // columns ends it too.
                if (col + ((Button) child).getSpan() == cols) {
                    ox = offsetX;
                } else {
                    ox = ox + w + padding;
                }
                index++;
            }

            i++;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, so getMeasuredWidth and getMeasuredHeight hold the sizes
        // derived from the parent's specs before the cell sizes are computed from them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This is the ceiling of cell count over columns, a spanning button taking several cells:
        // 19 buttons with a two-cell zero in 4 columns give 5 rows.
        int cells = 0;
        for (Button button : buttons) cells += button.getSpan();
        int rows = cells / cols + (cells % cols != 0 ? 1 : 0);
        // With a width of 1000, a height of 400, 10 columns, padding 12 and 5 rows, the width is
        // (1000 − 108) / 10 = 89.2 and the height is min(89.2, (400 − 48) / 5 = 70.4) = 70.4.
        // Without stretching, both are 70.4 and offsetX becomes (1000 − 704 − 108) / 2 = 94.
        buttonWidth = (getMeasuredWidth() - padding * (cols - 1)) / cols;
        // The height never exceeds the width, so on a tall view the rows may leave part of the
        // offered height unused.
        buttonHeight = Math.min(buttonWidth, (getMeasuredHeight() - padding * (rows - 1)) / rows);
        if (!buttonStretching) buttonWidth = buttonHeight;

        // Each child is measured with exact sizes; a spanning button gets its cells plus the gaps
        // between them, the same width that onLayout uses.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof Button) {
                float w = buttonWidth;
                if (((Button) child).getSpan() > 1) {
                    w = buttonWidth * ((Button) child).getSpan() + padding * (((Button) child).getSpan() - 1);
                }
                child.measure(MeasureSpec.makeMeasureSpec((int) w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) buttonHeight, MeasureSpec.EXACTLY));
            }
        }

        // Centers the grid horizontally when the buttons don't fill the width
        offsetX = Math.max(0, (getMeasuredWidth() - buttonWidth * cols - padding * (cols - 1)) / 2);

        // The width is the spec size offered, while the height is rebuilt from the rows, for
        // example 70.4 × 5 + 12 × 4 = 400 in the case above.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (buttonHeight * rows + padding * (rows - 1)));
    }

    /**
     * An empty marker type. To receive presses, an implementation must also be a
     * CalculatorView.KeyPressDispatcher.
     */
    public interface KeypadDelegate {

    }
}
