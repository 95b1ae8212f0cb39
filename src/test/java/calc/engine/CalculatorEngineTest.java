/*
 * Checks the infix-to-postfix conversion and the engine's key handling without the view. postfix
 * splits a space-separated expression and converts it. press feeds key codes to the one engine
 * field and returns its display, so a later press in a test goes on from the state the earlier
 * ones left. JUnit makes a new instance for each test, so each test starts on a fresh engine.
 */
package calc.engine;

import static org.junit.Assert.assertEquals;

import calc.InfixToPostfix;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorEngineTest {

    private final CalculatorEngine engine = new CalculatorEngine();

    /**
     * The tokens are split on single spaces, so every operand, operator and parenthesis must stand
     * apart.
     */
    private static List<String> postfix(String infix) {
        return new InfixToPostfix().toPostfix(Arrays.asList(infix.split(" ")));
    }

    /**
     * Presses key codes in order and returns what the engine then displays.
     */
    private String press(int... keys) {
        for (int key : keys) engine.onKeyPress(key);
        return engine.getDisplay();
    }

    @Test
    public void higherLevelsBindFirstAndEqualLevelsGoLeftToRight() {
        assertEquals(Arrays.asList("2", "3", "4", "*", "+"), postfix("2 + 3 * 4"));
        // Minus pops an earlier minus of equal level, giving (8 - 3) - 2.
        assertEquals(Arrays.asList("8", "3", "-", "2", "-"), postfix("8 - 3 - 2"));
        // x_pow_y is also taken left to right: (2 ^ 3) ^ 2, then + 1.
        assertEquals(Arrays.asList("2", "3", "x_pow_y", "2", "x_pow_y", "1", "+"), postfix("2 x_pow_y 3 x_pow_y 2 + 1"));
    }

    @Test
    public void parenthesesGroupAndAGroupLeftOpenIsDropped() {
        assertEquals(Arrays.asList("2", "3", "+", "4", "*"), postfix("( 2 + 3 ) * 4"));
        // The unclosed ( is dropped at the end, and its group runs to the last token.
        assertEquals(Arrays.asList("5", "2", "3", "+", "*"), postfix("5 * ( 2 + 3"));
    }

    @Test
    public void anOperatorShowsTheRunningTotalOnlyWhenItBindsNoTighter() {
        // 2 + 3 × shows 3; 2 + 3 × 4 + shows 14.
        assertEquals("3", press(9, 4, 10, 20));
        // This goes on from the state above: 4 then + works out 2 + 3 × 4.
        assertEquals("14", press(11, 4));
    }

    @Test
    public void equalsRightAfterAnOperatorTakesTheDisplayAndRepeats() {
        // 5 + = takes the display 5 as the right operand, and the next = adds 5 again.
        assertEquals("10", press(12, 4, 6));
        assertEquals("15", press(6));
    }

    @Test
    public void percentAfterTimesIsAShareOfTheLeftOperand() {
        // 200 × 10 % gives 20, and = then multiplies: 200 × 20.
        assertEquals("20.00", press(9, 7, 7, 20, 8, 7, 21));
        assertEquals("4000", press(6));
        // AC AC then % leaves 0.
        assertEquals("0", press(1, 1, 21));
    }

    @Test
    public void resultsAreRoundedTo15Decimals() {
        // 0.1 + 0.2 = shows 0.3, not the double's binary expansion.
        assertEquals("0.3", press(7, 2, 8, 4, 7, 2, 9, 6));
    }

    @Test
    public void percentAfterTimesTakesAClosedGroupByItsValue() {
        // ( 2 + 3 ) × 4 % gives 0.04 × 5.
        assertEquals("0.20", press(17, 9, 4, 10, 18, 20, 11, 21));
    }

    @Test
    public void deleteOnANegativeDigitLeavesZero() {
        // +/- 5 DEL leaves 0, so + 3 = gives 3.
        assertEquals("0", press(3, 12, 61));
        assertEquals("3", press(4, 10, 6));
    }

    @Test
    public void firstAcClearsTheEntryAndASecondClearsAll() {
        // 5 + 3 AC 4 = gives 9; 5 + 3 AC AC 4 = gives 4.
        assertEquals("0", press(12, 4, 10, 1));
        assertEquals("9", press(11, 6));
        // The two AC at the start clear the state the earlier presses left.
        assertEquals("4", press(1, 1, 12, 4, 10, 1, 1, 11, 6));
    }

    @Test
    public void aPointOnAFreshEntryGivesZeroPointAndASecondIsIgnored() {
        // The second point (code 2) is ignored.
        assertEquals("0.", press(2, 2));
        assertEquals("0.5", press(12));
    }
}
