/*
 * Checks the keypad the activity builds in portrait and in landscape, and sums worked out by
 * tapping keys through Start.type. Labels come from each button's defaultState and codes from
 * getKeyCode. A button is found by its code through buttonsByCode. The land qualifier puts a test
 * in landscape, where a ScientificKeypad is expected.
 */
package ru.mivarex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.mivarex.calculator.Start.type;

import android.view.View;

import app.calculator.keypad.BasicKeypad;
import app.calculator.keypad.DisplayView;
import app.calculator.keypad.ScientificKeypad;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.mivarex.calculator.ui.components.Button;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    private final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    private final DisplayView display = app.get().calculatorView.display;

    @Test
    public void startsInPortraitWithTheDisplayOverTheNineteenKeys() {
        List<String> labels = new ArrayList<>();
        for (Button button : app.get().calculatorView.keypad.buttons) labels.add(button.defaultState.text);
        assertEquals("0", display.getText());
        assertTrue(app.get().calculatorView.keypad instanceof BasicKeypad);
        // These are BasicKeypad's nineteen keys in row order, with the two-cell 0 in the last row.
        assertEquals("AC +/- % ÷ 7 8 9 × 4 5 6 — 1 2 3 + 0 , =", String.join(" ", labels));
    }

    @Test
    @Config(qualifiers = "land")
    public void startsInLandscapeWithTheFortyNineKeys() {
        assertEquals("0", display.getText());
        assertTrue(app.get().calculatorView.keypad instanceof ScientificKeypad);
        assertEquals(49, app.get().calculatorView.keypad.buttons.size());
    }

    @Test
    public void portraitTapsComputeThroughTheEngine() {
        // × binds before +, so this gives 12 + 12 = 24. The = that follows repeats × 4: 24 × 4 =
        // 96.
        type(app, "12 + 3 × 4 =");
        assertEquals("24", display.getText());
        type(app, "=");
        assertEquals("96", display.getText());
        // Two AC clear all, the second comma is ignored, and +/- negates the entry.
        type(app, "AC AC 7 , , 5 +/-");
        assertEquals("-7,5", display.getText());
        type(app, "AC AC 50 + 10 %");
        // % after + takes a share of the left operand: 10 % of 50 is 5.
        assertEquals("5,00", display.getText());
        type(app, "=");
        // The = then adds that share: 50 + 5 = 55.
        assertEquals("55", display.getText());
    }

    @Test
    public void theHeightCountsTheCellsASpanningKeyTakes() {
        // A twentieth key after the two-cell zero opens a sixth row, which the height must hold.
        BasicKeypad keypad = new BasicKeypad(app.get());
        keypad.addButton(new Button(app.get(), 22));
        // The width is fixed at 400 px, and the height may reach 2000, so the keypad sets its own
        // height.
        keypad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        keypad.layout(0, 0, 400, keypad.getMeasuredHeight());
        // The twentieth button's bottom must meet the measured height, within 1 px.
        assertEquals(keypad.getMeasuredHeight(), keypad.buttons.get(19).getBottom(), 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTapsComputeThroughTheEngine() {
        type(app, "( 2 + 3 ) × 4 =");
        assertEquals("20", display.getText());
        type(app, "AC AC 5 m+ AC mr");
        // m+ stores 5 and AC clears the entry, so mr brings back 5,0.
        assertEquals("5,0", display.getText());
        type(app, "9 x^2");
        assertEquals("81,0", display.getText());
        type(app, "30 sin");
        // The keypad starts in degrees, so sin 30 is 0,5.
        assertEquals("0,5", display.getText());
        type(app, "Rad 30 sin");
        // After Rad the 30 is taken in radians.
        assertEquals("-0,988031624092862", display.getText());
        // The key found under code 38 reports code 60 after Rad.
        assertEquals(60, app.get().calculatorView.keypad.buttonsByCode.get(38).getKeyCode());
    }

    @Test
    @Config(qualifiers = "land")
    public void secondSwitchesTheAltKeysAndIsNotAnOperand() {
        type(app, "2nd");
        List<Integer> codes = new ArrayList<>();
        for (Button button : ((ScientificKeypad) app.get().calculatorView.keypad).altButtons) codes.add(button.getKeyCode());
        // After 2nd the ten alt buttons report these codes, in this order.
        assertEquals("[58, 59, 56, 57, 29, 27, 31, 33, 35, 37]", codes.toString());
        type(app, "5 + 9 2nd x^2 + 1 =");
        // 2nd goes no further than the dispatcher (code 41), so it adds no operand: 5 + 81 + 1 =
        // 87.
        assertEquals("87", display.getText());
        // After the second 2nd, the key found under code 58 reports code 45.
        assertEquals(45, app.get().calculatorView.keypad.buttonsByCode.get(58).getKeyCode());
    }
}
