/*
 * Checks the whole activity: hardware keys sent through dispatchKeyEvent, rotation sent as a
 * configuration change, and 2020 = opening the credits screen. The press and type helpers come
 * from Start. Each test sets up its own MainActivity.
 */
package ru.mivarex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.mivarex.calculator.Start.press;
import static ru.mivarex.calculator.Start.type;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.calculator.keypad.BasicKeypad;
import app.calculator.keypad.ScientificKeypad;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.mivarex.calculator.ui.EasterEggView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = app.get();

    @Test
    public void keyboardKeysGoTheWayTapsDoAndBackStillCloses() {
        press(activity, KeyEvent.KEYCODE_1, 0);
        // Once a digit is typed, the clear key reads C instead of AC.
        assertEquals("C", activity.calculatorView.keypad.clearButton.defaultState.text);
        // The numpad key maps through NUMPAD_CHARS to 2, so the entry is 12.
        press(activity, KeyEvent.KEYCODE_NUMPAD_2, 0);
        // Shift with = types +, which KEY_CHARS maps to code 4.
        press(activity, KeyEvent.KEYCODE_EQUALS, KeyEvent.META_SHIFT_ON);
        press(activity, KeyEvent.KEYCODE_3, 0);
        // Enter types a newline, which maps to code 6 like =, so 12 + 3 shows 15.
        press(activity, KeyEvent.KEYCODE_ENTER, 0);
        assertEquals("15", activity.calculatorView.display.getText());
        // Back is not in KEY_CHARS, so CalculatorView leaves it to the caller, and the activity
        // still finishes.
        press(activity, KeyEvent.KEYCODE_BACK, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void rotationKeepsTheValueAndTheAngleUnit() {
        // The rotation goes from landscape to portrait after Rad and 123.
        type(app, "Rad 123 rotate");
        // The activity instance is kept through the configuration change.
        assertSame(activity, app.get());
        assertTrue(activity.calculatorView.keypad instanceof BasicKeypad);
        assertEquals("123", activity.calculatorView.display.getText());
        type(app, "rotate");
        assertTrue(activity.calculatorView.keypad instanceof ScientificKeypad);
        // After the rotation back, the Rad/Deg key still reports code 60.
        assertEquals(60, activity.calculatorView.keypad.buttonsByCode.get(38).getKeyCode());
        type(app, "AC 30 sin");
        // The angle is still taken in radians, so sin 30 is about -0.988.
        assertEquals("-0,988031624092862", activity.calculatorView.display.getText());
    }

    @Test
    public void twentyTwentyEqualsOpensTheCredits() {
        // The = after 2020 reaches the delegate's onEasterEgg through KeyPressDispatcher.
        type(app, "2020 =");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasterEggActivity.class.getName(), intent.getComponent().getClassName());

        EasterEggActivity credits = Robolectric.buildActivity(EasterEggActivity.class, intent).setup().get();
        // The main looper runs on 500 ms before the view is checked as started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        EasterEggView view = credits.findViewById(R.id.easterEgg);
        // The four text fields are joined with spaces.
        assertEquals("Made by Jordan Pike 2020 Version 1.0 (1)", String.join(" ", view.text1, view.text2, view.text3, view.text4));
        assertTrue(view.started);
        // Back closes the credits.
        credits.onBackPressed();
        assertTrue(credits.isFinishing());
    }
}
