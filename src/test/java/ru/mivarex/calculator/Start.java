package ru.mivarex.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.mivarex.calculator.ui.components.Button;

/**
 * The app's start, with Robolectric as its host: launches MainActivity (landscape with
 * -Dorientation=land), does what -Dkeys says as a user would, prints what the display shows and
 * saves the window as target/screen.png; where the keys opened the credits, those are shown.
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
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        type(app, System.getProperty("keys", ""));
        System.out.println("Display: " + app.get().calculatorView.display.getText());
        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) System.out.println("Clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        if (ShadowToast.getLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        Intent credits = shadowOf(app.get()).getNextStartedActivity();
        Activity shown = credits == null ? app.get() : Robolectric.buildActivity(EasterEggActivity.class, credits).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        View window = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The host shows no frames by itself: draw enough of them for the animations to end.
        for (int frame = 0; frame < 150; frame++) window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Does each step, separated by spaces: "swipe" and "double-tap" on the display, "rotate" the
     * device, a KEYCODE_ name presses that hardware key, anything else taps a key.
     */
    static void type(ActivityController<MainActivity> app, String keys) {
        for (String key : keys.trim().split("\\s+")) {
            if (key.equals("swipe")) {
                swipe(app.get());
            } else if (key.equals("double-tap")) {
                doubleTap(app.get());
            } else if (key.equals("rotate")) {
                RuntimeEnvironment.setQualifiers(app.get().layoutHelper.isWideLayout() ? "port" : "land");
                app.configurationChange();
            } else if (key.startsWith("KEYCODE_")) {
                press(app.get(), KeyEvent.keyCodeFromString(key), 0);
            } else if (!key.isEmpty()) {
                tap(app.get(), key);
            }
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

    /**
     * A finger's fling across the display, from right to left.
     */
    static void swipe(MainActivity activity) {
        float y = displayCentreY(activity);
        touch(activity, MotionEvent.ACTION_DOWN, 300, y, 0);
        touch(activity, MotionEvent.ACTION_MOVE, 200, y, 10);
        touch(activity, MotionEvent.ACTION_MOVE, 100, y, 20);
        touch(activity, MotionEvent.ACTION_UP, 20, y, 30);
    }

    static void doubleTap(MainActivity activity) {
        float y = displayCentreY(activity);
        touch(activity, MotionEvent.ACTION_DOWN, 100, y, 0);
        touch(activity, MotionEvent.ACTION_UP, 100, y, 50);
        touch(activity, MotionEvent.ACTION_DOWN, 100, y, 150);
        touch(activity, MotionEvent.ACTION_UP, 100, y, 200);
    }

    static float displayCentreY(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        activity.calculatorView.display.getLocationInWindow(at);
        return at[1] + activity.calculatorView.display.getHeight() / 2f;
    }

    static void touch(MainActivity activity, int action, float x, float y, long after) {
        long time = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + after, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A hardware key's press and release, through the activity as the system sends them.
     */
    static void press(MainActivity activity, int keyCode, int metaState) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, metaState));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
