/*
 * Builds a ten-column keypad with extra scientific keys and handles the keys that change the state
 * of other keys. The constructor creates one button per key code in grid order. It picks colors
 * and text sizes from each button's position, gives some keys drawn labels through painters and
 * alternate states, and then registers each button with addButton. updateKeys first applies the
 * base behaviour. For keys 38 and 60 it then toggles the released button between its two states,
 * and for key 41 it toggles that key's hold and switches each button in altButtons to match.
 */
package app.calculator.keypad;

import android.content.Context;

import java.util.ArrayList;

import ru.mivarex.calculator.R;
import ru.mivarex.calculator.ui.components.Button;

public class ScientificKeypad extends KeypadView {

    /**
     * Buttons with an alternate state, switched together when key 41 is released.
     */
    public ArrayList<Button> altButtons = new ArrayList<Button>();

    @Override
    public void updateKeys(Button b) {
        // The base handling of the clear label and the memory hold runs before the state toggles
        // below.
        super.updateKeys(b);
        switch (b.getKeyCode()) {
            case 38:
            case 60: {
                // Key 38 switches its button to the alternate state, key 60 switches it back
                boolean inv = b.getKeyCode() == 38;
                // Nothing changes when the button is already in the target state or has no state
                // at that index.
                if (b.stateIndex != (inv ? 1 : 0) && b.states[inv ? 1 : 0] != null) {
                    b.stateIndex = (inv ? 1 : 0);
                    b.refreshLayout();
                }
                break;
            }
            case 41: {
                // Hold flips on each release of key 41, so a second release returns the alternate
                // keys to their first state.
                if (b.holding) {
                    b.setHoldState(false);
                } else {
                    b.setHoldState(true);
                }

                for (Button ab : altButtons) {
                    // Held selects state 1 and not held selects state 0; a button with no state at
                    // that index is left as it is.
                    int stateIndex = b.holding ? 1 : 0;
                    if (ab.stateIndex != stateIndex && ab.states[(stateIndex)] != null) {
                        ab.stateIndex = stateIndex;
                        ab.refreshLayout();
                    }
                }
                break;
            }
        }
    }

    public ScientificKeypad(Context context) {
        super(context);
        // Stretching is on, so cells keep the full width share instead of being squared to their
        // height.
        this.setCols(10);
        this.setPadding(this.getResources().getDimension(R.dimen.landButtonPadding));
        this.setButtonStretching(true);

        int i;
        // Key codes in grid order, ten columns per row
        int[] keymap = {17, 18, 22, 23, 24, 25, 1, 3, 21, 19,
                41, 42, 43, 44, 45, 46, 14, 15, 16, 20,
                47, 48, 49, 55, 50, 51, 11, 12, 13, 5,
                54, 28, 26, 30, 52, 53, 8, 9, 10, 4,
                38, 32, 34, 36, 40, 39, 7, 2, 6};

        // keymap holds 49 codes: four full rows of ten and a last row of nine in which code 7
        // takes two cells. onMeasure therefore counts 50 cells and 5 rows.
        for (i = 0; i < keymap.length; i++) {
            Button b = new Button(context, keymap[i]);

            // Key 1 gets its own text size; for columns 0 to 5 the extra size set below replaces
            // whichever size is chosen here.
            b.setTextSize(keymap[i] == 1 ? this.getResources().getDimension(R.dimen.landButtonCancelTextSize) : this.getResources().getDimension(R.dimen.landButtonTextSize));

            // The default background, kept for keys that none of the position checks below match.
            int buttonColor = 0xff323334;

            // Positions 6 to 8 of the first row (keys 1, 3 and 21) get dark text on their own
            // background; all other keys get white text.
            if (i > 5 && i < 9) {
                buttonColor = 0xffa6a6a6;
                b.setTextColor(0xff000000);
            } else {
                b.setTextColor(0xffffffff);
                // Columns 0 to 5 of each row get their own background and the extra text size. The
                // final key, at i = 48, has i % 10 equal to 8 but falls in the last grid column
                // because the zero before it spans two cells, so it is matched by index.
                if (i % 10 < 6) {
                    buttonColor = 0xff202122;
                    b.setTextSize(this.getResources().getDimension(R.dimen.landButtonExtraTextSize));
                } else if ((i + 1) % 10 == 0 || i == keymap.length - 1) {
                    buttonColor = 0xfffc9500;
                }
            }

            b.setBackgroundColor(buttonColor);

            // Keys not matched here get no painter, and keys 50, 28, 26, 30, 32, 34 and 36 get
            // none for their first state; those keys keep only the text that addButton sets for
            // their code.
            if (keymap[i] == 3) {
                Painter painter = new IconPainter(this.getResources().getDimension(R.dimen.landStrokeWidth));
                b.setPainter(painter);
            } else if (keymap[i] == 41) {
                Painter painter = new SuperscriptPainter("2", "nd", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setPainter(painter);
            } else if (keymap[i] == 42) {
                Painter painter = new SuperscriptPainter("x", "2", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setPainter(painter);
            } else if (keymap[i] == 43) {
                Painter painter = new SuperscriptPainter("x", "3", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setPainter(painter);
            } else if (keymap[i] == 44) {
                Painter painter = new SuperscriptPainter("x", "y", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setPainter(painter);
            } else if (keymap[i] == 45) {
                Painter painter = new SuperscriptPainter("e", "x", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setPainter(painter);
                // The painter variable is reused for the alternate state, code 58. The button
                // joins altButtons so that key 41 can switch it.
                painter = new SuperscriptPainter("y", "x", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(58, painter));
                altButtons.add(b);
            } else if (keymap[i] == 46) {
                Painter painter = new SuperscriptPainter("10", "x", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setPainter(painter);
                b.setState(1, new Button.KeyState(59, new SuperscriptPainter("2", "x", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown))));
                altButtons.add(b);
            } else if (keymap[i] == 47) {
                Painter painter = new FractionPainter("1", "x", this.getResources().getDimension(R.dimen.landButtonDividerTextSizeUp), this.getResources().getDimension(R.dimen.landButtonDividerTextSizeUp), this.getResources().getDimension(R.dimen.landStrokeWidth));
                b.setPainter(painter);
            } else if (keymap[i] == 48) {
                Painter painter = new RadicalPainter("2", "x", this.getResources().getDimension(R.dimen.landButtonRadicalTextSizeUp), this.getResources().getDimension(R.dimen.landButtonRadicalTextSizeDown), this.getResources().getDimension(R.dimen.landStrokeWidth));
                b.setPainter(painter);
            } else if (keymap[i] == 49) {
                Painter painter = new RadicalPainter("3", "x", this.getResources().getDimension(R.dimen.landButtonRadicalTextSizeUp), this.getResources().getDimension(R.dimen.landButtonRadicalTextSizeDown), this.getResources().getDimension(R.dimen.landStrokeWidth));
                b.setPainter(painter);
            } else if (keymap[i] == 55) {
                Painter painter = new RadicalPainter("y", "x", this.getResources().getDimension(R.dimen.landButtonRadicalTextSizeUp), this.getResources().getDimension(R.dimen.landButtonRadicalTextSizeDown), this.getResources().getDimension(R.dimen.landStrokeWidth));
                b.setPainter(painter);
            } else if (keymap[i] == 50) {
                Painter painter = new SubscriptPainter("log", "y", this.getResources().getDimension(R.dimen.landButtonSubscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSubscriptTextSizeDown));
                // Only the alternate state, code 56, gets a painter; the first state relies on the
                // "ln" label from addButton.
                b.setState(1, new Button.KeyState(56, painter));
                altButtons.add(b);
            } else if (keymap[i] == 51) {
                Painter painter = new SubscriptPainter("log", "10", this.getResources().getDimension(R.dimen.landButtonSubscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSubscriptTextSizeDown));
                b.setPainter(painter);
                b.setState(1, new Button.KeyState(57, new SubscriptPainter("log", "2", this.getResources().getDimension(R.dimen.landButtonSubscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSubscriptTextSizeDown))));
                altButtons.add(b);
            } else if (keymap[i] == 28) {
                // Each trigonometric and hyperbolic key gets an alternate state with a "-1"
                // superscript and the next key code: 28 to 29, 26 to 27, 30 to 31, 32 to 33, 34 to
                // 35 and 36 to 37.
                Painter painter = new SuperscriptPainter("sin", "-1", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(29, painter));
                altButtons.add(b);
            } else if (keymap[i] == 26) {
                Painter painter = new SuperscriptPainter("cos", "-1", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(27, painter));
                altButtons.add(b);
            } else if (keymap[i] == 30) {
                Painter painter = new SuperscriptPainter("tan", "-1", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(31, painter));
                altButtons.add(b);
            } else if (keymap[i] == 32) {
                Painter painter = new SuperscriptPainter("sinh", "-1", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(33, painter));
                altButtons.add(b);
            } else if (keymap[i] == 34) {
                Painter painter = new SuperscriptPainter("cosh", "-1", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(35, painter));
                altButtons.add(b);
            } else if (keymap[i] == 36) {
                Painter painter = new SuperscriptPainter("tanh", "-1", this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeUp), this.getResources().getDimension(R.dimen.landButtonSuperscriptTextSizeDown));
                b.setState(1, new Button.KeyState(37, painter));
                altButtons.add(b);
            } else if (keymap[i] == 38) {
                // Key 38 is not in altButtons, so key 41 leaves it alone. Only keys 38 and 60 in
                // updateKeys change its state.
                b.setState(1, new Button.KeyState(60, "Deg"));
            }

            // addButton indexes the code of each state, so the alternate states must be set before
            // this call for buttonsByCode to find them.
            this.addButton(b);
        }
    }
}
