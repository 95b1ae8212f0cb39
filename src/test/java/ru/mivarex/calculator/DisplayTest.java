package ru.mivarex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.mivarex.calculator.Start.touch;
import static ru.mivarex.calculator.Start.type;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;

import app.calculator.keypad.DisplayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final DisplayView display = activity.calculatorView.display;

    /**
     * A finger's fling across the display, from right to left.
     */
    private void swipe() {
        int[] at = new int[2];
        display.getLocationInWindow(at);
        float y = at[1] + display.getHeight() / 2f;
        touch(activity, MotionEvent.ACTION_DOWN, 300, y, 0);
        touch(activity, MotionEvent.ACTION_MOVE, 200, y, 10);
        touch(activity, MotionEvent.ACTION_MOVE, 100, y, 20);
        touch(activity, MotionEvent.ACTION_UP, 20, y, 30);
    }

    @Test
    public void aSwipeDeletesADigitAndClearsAllAfterEquals() {
        type(activity, "123");
        swipe();
        assertEquals("12", display.getText());
        type(activity, "+ 3 =");
        swipe();
        assertEquals("0", display.getText());
        type(activity, "4 =");
        assertEquals("4", display.getText());
    }

    @Test
    public void aDoubleTapCopiesWhatTheDisplayShows() {
        type(activity, "7 , 5 +/-");
        int[] at = new int[2];
        display.getLocationInWindow(at);
        float x = at[0] + 100, y = at[1] + display.getHeight() / 2f;
        touch(activity, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(activity, MotionEvent.ACTION_UP, x, y, 50);
        touch(activity, MotionEvent.ACTION_DOWN, x, y, 150);
        touch(activity, MotionEvent.ACTION_UP, x, y, 200);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("-7,5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongResultShrinksToOneLineAndGrowsBackAfterAc() {
        type(activity, "1 ÷ 3 =");
        assertTrue(display.textView.getTextSize() < display.maxTextSize);
        type(activity, "AC");
        assertEquals(display.maxTextSize, display.textView.getTextSize(), 0);
    }

    @Test
    public void inputTheEngineCannotTakeShowsErrorAndAcStartsAfresh() {
        type(activity, "1 ÷ 0 =");
        assertEquals("Error", display.getText());
        type(activity, "AC");
        assertEquals("0", display.getText());
        type(activity, "2 + 2 =");
        assertEquals("4", display.getText());
    }
}
