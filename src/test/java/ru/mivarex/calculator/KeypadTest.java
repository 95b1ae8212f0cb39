package ru.mivarex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.mivarex.calculator.Start.type;

import app.calculator.keypad.KeypadLayout;
import app.calculator.keypad.ScientificKeypad;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.mivarex.calculator.ui.components.Button;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    private static String labels(MainActivity activity) {
        List<String> labels = new ArrayList<>();
        for (Button button : activity.calculatorView.keypad.buttons) labels.add(button.defaultState.text);
        return String.join(" ", labels);
    }

    @Test
    public void startsInPortraitWithTheDisplayOverTheNineteenKeys() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("0", activity.calculatorView.display.getText());
        assertTrue(activity.calculatorView.keypad instanceof ScientificKeypad);
        assertEquals("AC +/- % ÷ 7 8 9 × 4 5 6 — 1 2 3 + 0 , =", labels(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void startsInLandscapeWithTheFortyNineKeys() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("0", activity.calculatorView.display.getText());
        assertTrue(activity.calculatorView.keypad instanceof KeypadLayout);
        assertEquals(49, activity.calculatorView.keypad.buttons.size());
    }

    @Test
    public void portraitTapsComputeThroughTheEngine() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, "12 + 3 × 4 =");
        assertEquals("24", activity.calculatorView.display.getText());
        type(activity, "=");
        assertEquals("96", activity.calculatorView.display.getText());
        type(activity, "AC AC 7 , , 5 +/-");
        assertEquals("-7,5", activity.calculatorView.display.getText());
        type(activity, "AC AC 50 + 10 %");
        assertEquals("5,00", activity.calculatorView.display.getText());
        type(activity, "=");
        assertEquals("55", activity.calculatorView.display.getText());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTapsComputeThroughTheEngine() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, "( 2 + 3 ) × 4 =");
        assertEquals("20", activity.calculatorView.display.getText());
        type(activity, "AC AC 5 m+ AC mr");
        assertEquals("5,0", activity.calculatorView.display.getText());
        type(activity, "9 x^2");
        assertEquals("81,0", activity.calculatorView.display.getText());
        type(activity, "30 sin");
        assertEquals("0,5", activity.calculatorView.display.getText());
        type(activity, "Rad 30 sin");
        assertEquals("-0,988031624092862", activity.calculatorView.display.getText());
        assertEquals("Deg", activity.calculatorView.keypad.buttonsByCode.get(60).states[1].text);
        assertEquals(1, activity.calculatorView.keypad.buttonsByCode.get(60).stateIndex);
    }

    @Test
    @Config(qualifiers = "land")
    public void secondSwitchesTheAltKeysAndIsNotAnOperand() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, "2nd");
        List<Integer> codes = new ArrayList<>();
        for (Button button : ((KeypadLayout) activity.calculatorView.keypad).altButtons) codes.add(button.getKeyCode());
        assertEquals("[58, 59, 56, 57, 29, 27, 31, 33, 35, 37]", codes.toString());
        type(activity, "5 + 9 2nd x^2 + 1 =");
        assertEquals("87", activity.calculatorView.display.getText());
        assertEquals(45, activity.calculatorView.keypad.buttonsByCode.get(58).getKeyCode());
    }
}
