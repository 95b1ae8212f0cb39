package ru.mivarex.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.mivarex.calculator.ui.components.Button;

/**
 * The app's start, with Robolectric as its host: launches MainActivity (landscape with
 * -Dorientation=land), taps the keys named in -Dkeys, prints what the display shows and saves the
 * window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Names for the keys that show no text, each followed by its key code; the others go by their
     * label.
     */
    static final List<String> NAMES = Arrays.asList(("AC 1 * 20 / 19 - 5 . 2 2nd 41 x^2 42 x^3 43 x^y 44 e^x 45"
            + " y^x 58 10^x 46 2^x 59 1/x 47 sqrt 48 cbrt 49 root 55 log_y 56 log10 51 log2 57 asin 29 acos 27"
            + " atan 31 asinh 33 acosh 35 atanh 37").split(" "));

    @Test
    public void start() throws Exception {
        if ("land".equals(System.getProperty("orientation"))) RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, System.getProperty("keys", ""));
        System.out.println("Display: " + activity.calculatorView.display.getText());
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Taps the keys, separated by spaces.
     */
    static void type(MainActivity activity, String keys) {
        for (String key : keys.trim().split("\\s+")) {
            if (!key.isEmpty()) tap(activity, key);
        }
    }

    /**
     * Taps the key with this label, or with the code that NAMES gives it, with a finger's down and
     * up on the window.
     */
    static void tap(MainActivity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        int name = NAMES.indexOf(key);
        for (Button button : activity.calculatorView.keypad.buttons) {
            Button.KeyState state = button.states[button.stateIndex];
            if (name >= 0 && name % 2 == 0 ? button.getKeyCode() == Integer.parseInt(NAMES.get(name + 1))
                    : key.equals(state.text)) {
                int[] at = new int[2];
                button.getLocationInWindow(at);
                touch(activity, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0);
                touch(activity, MotionEvent.ACTION_UP, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 50);
                return;
            }
        }
        // A number such as 12 is typed digit by digit.
        if (key.length() < 2) throw new IllegalArgumentException("No key " + key);
        for (char digit : key.toCharArray()) tap(activity, String.valueOf(digit));
    }

    static void touch(MainActivity activity, int action, float x, float y, long after) {
        long time = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + after, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
