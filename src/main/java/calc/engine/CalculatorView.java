package calc.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import app.calculator.keypad.BasicKeypad;
import app.calculator.keypad.DisplayView;
import app.calculator.keypad.KeypadView;
import app.calculator.keypad.ScientificKeypad;

import ru.mivarex.calculator.R;
import ru.mivarex.calculator.ui.components.Button;

/**
 * The calculator screen: the display over a keypad, both joined to the engine. The display and
 * the engine stay when buildLayout puts them over a new keypad.
 */
public class CalculatorView extends LinearLayout {

    /**
     * Keyboard keys by the character they type, and the key codes they stand for.
     */
    private static final String KEY_CHARS = "0123456789.,+-*/%()=\n";
    private static final int[] KEY_CODES = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 2, 2, 4, 5, 20, 19, 21, 17, 18, 6, 6};
    /**
     * What the numeric pad's keys, KEYCODE_NUMPAD_0 to KEYCODE_NUMPAD_RIGHT_PAREN, stand for.
     */
    private static final String NUMPAD_CHARS = "0123456789/*-+.,\n=()";

    public interface Delegate {
        void onEasterEgg();
    }

    public boolean wideLayout;
    public final CalculatorEngine presenter;
    public final DisplayView display;
    public KeypadView keypad;
    public final KeyPressDispatcher keypadDelegate = new KeyPressDispatcher();
    /**
     * The engine's angle unit: 0 degrees, 1 radians.
     */
    public int mode;
    public final ModeSelector modeSelector = new ModeSelector();
    public Delegate delegate;

    public CalculatorView(Context context, boolean wideLayout, CalculatorEngine presenter) {
        super(context);
        this.wideLayout = wideLayout;
        this.presenter = presenter;
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundColor(Color.BLACK);

        presenter.setListener(keypadDelegate);
        display = new DisplayView(context);
        display.setTextSize(getResources().getDimension(R.dimen.displayTextSize));
        display.setAutoTextSize(true);
        display.setText(presenter.getDisplay());
        display.setOnSwipeListener(new DisplaySwipeHandler(this));
        display.setOnDoubleTapListener(new DoubleTapHandler(context, this));
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        keypad = wideLayout ? new ScientificKeypad(context) : new BasicKeypad(context);
        keypad.setDelegate(keypadDelegate);
        addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(keypad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Digits, . and , + - * / % ( ) = and Enter, and Backspace (DEL). A key the keypad has goes
     * the way a tap does, the others straight to the engine; a key not listed is left to the caller.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = 61;
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            int typed = keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN
                    ? NUMPAD_CHARS.charAt(keyCode - KeyEvent.KEYCODE_NUMPAD_0) : event.getUnicodeChar();
            int index = KEY_CHARS.indexOf(typed);
            if (index < 0) return false;
            code = KEY_CODES[index];
        }
        Button button = keypad.buttonsByCode.get(code);
        if (button != null) {
            keypad.buttonListener.onReleased(button);
        } else {
            keypadDelegate.onKeyPressed(code);
        }
        return true;
    }

    /**
     * Hands the keys to the engine and shows what it displays.
     */
    public final class KeyPressDispatcher implements KeypadView.KeypadDelegate, CalculatorEngine.DisplayListener {

        public void onKeyPressed(int code) {
            // Key 41 (2nd) only switches the keypad's labels; the engine has no case for it.
            if (code == 41) return;
            try {
                presenter.onKeyPress(code);
            } catch (RuntimeException e) {
                // The engine throws on some input (200 x!, 1 ÷ 0 =).
                display.setText("Error");
                return;
            }
            mode = presenter.getRadianMode() ? 1 : 0;
            if (code == 6 && display.getText().equals("2020") && delegate != null) delegate.onEasterEgg();
        }

        @Override
        public void onDisplayChanged(String text, boolean isUser) {
            display.setText(text);
        }
    }

    /**
     * Puts the keypad's Rad/Deg key (state 0 Rad, state 1 Deg) in the state of a mode; a keypad
     * without that key is left as it is.
     */
    public final class ModeSelector {

        public void select(int mode, boolean refresh) {
            Button button = keypad.buttonsByCode.get(38);
            if (button == null) return;
            button.stateIndex = mode;
            if (refresh) button.refreshLayout();
        }
    }

    public static final class DisplaySwipeHandler implements DisplayView.OnSwipeListener {

        public final CalculatorView calculatorView;

        public DisplaySwipeHandler(CalculatorView calculatorView) {
            this.calculatorView = calculatorView;
        }
    }

    public static final class DoubleTapHandler implements DisplayView.OnDoubleTapListener {

        public final Context context;
        public final CalculatorView calculatorView;

        public DoubleTapHandler(Context context, CalculatorView calculatorView) {
            this.context = context;
            this.calculatorView = calculatorView;
        }
    }
}
