/*
 * Checks display gestures through the running activity, using Start.type for the taps, swipes and
 * double-taps. The checks read the display text, the clipboard, the latest toast and the text
 * size. Each test sets up its own MainActivity under Robolectric's native graphics mode.
 */
package ru.mivarex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.mivarex.calculator.Start.type;

import android.content.ClipboardManager;
import android.content.Context;

import app.calculator.keypad.DisplayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {

    private final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    private final DisplayView display = app.get().calculatorView.display;

    @Test
    public void aSwipeDeletesADigitAndClearsAllAfterEquals() {
        type(app, "123 swipe");
        // The swipe removes only the last digit of 123.
        assertEquals("12", display.getText());
        type(app, "+ 3 = swipe");
        // After =, the swipe clears all, so the 4 = that follows shows 4 alone.
        assertEquals("0", display.getText());
        type(app, "4 =");
        assertEquals("4", display.getText());
    }

    @Test
    public void aDoubleTapCopiesWhatTheDisplayShows() {
        // The comma is the point key, and the copy keeps the display's form, -7,5.
        type(app, "7 , 5 +/- double-tap");
        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("-7,5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongResultShrinksToOneLineAndGrowsBackAfterAc() {
        type(app, "1 ÷ 3 =");
        // The result of 1 ÷ 3 is too long for the full size, so the text shrinks below
        // maxTextSize. After AC the size is back at maxTextSize exactly.
        assertTrue(display.textView.getTextSize() < display.maxTextSize);
        type(app, "AC");
        assertEquals(display.maxTextSize, display.textView.getTextSize(), 0);
    }

    @Test
    public void inputTheEngineCannotTakeShowsErrorAndAcStartsAfresh() {
        // The engine throws on ÷ 0, and KeyPressDispatcher catches that and shows Error.
        type(app, "1 ÷ 0 =");
        assertEquals("Error", display.getText());
        type(app, "AC");
        assertEquals("0", display.getText());
        type(app, "2 + 2 =");
        assertEquals("4", display.getText());
    }
}
