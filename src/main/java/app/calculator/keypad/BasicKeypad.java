/*
 * Builds the basic keypad from nineteen key codes laid out four per row, giving each button its
 * text size and a text and background colour by position, then adding it with addButton in that
 * order.
 */
package app.calculator.keypad;

import android.content.Context;
import android.graphics.Color;

import ru.mivarex.calculator.R;
import ru.mivarex.calculator.ui.components.Button;

public class BasicKeypad extends KeypadView {
    public BasicKeypad(Context context) {
        super(context);

        setPadding(getResources().getDimension(R.dimen.buttonPadding));
        final int[] buttons = new int[]{
                1, 3, 21, 19,
                14, 15, 16, 20,
                11, 12, 13, 5,
                8, 9, 10, 4,
                7, 2, 6};
        int buttonColor;
        for (int i = 0; i < buttons.length; i++) {
            Button button = new Button(context, buttons[i]);
            button.setTextSize(getResources().getDimension(R.dimen.buttonTextSize));
            // Index 3, the top row's last key, falls to the else branch and is highlighted, since
            // (3 + 1) % 4 == 0.
            if (i < 3) {
                button.setTextColor(Color.BLACK);
                buttonColor = 0xffa6a6a6;
            } else {
                button.setTextColor(Color.WHITE);
                // Last column and the final key are highlighted
                buttonColor = (i + 1) % 4 == 0 || i == buttons.length - 1 ? 0xffff9501 : 0xff333333;
            }
            button.setBackgroundColor(buttonColor);
            // Only the key with code 3 is drawn by an IconPainter, using the resource stroke
            // width.
            if (buttons[i] == 3) {
                button.setPainter(new IconPainter(getResources().getDimension(R.dimen.strokeWidth)));
            }
            addButton(button);
        }
    }
}
