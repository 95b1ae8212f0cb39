package app.calculator.core;

import ru.mivarex.calculator.R;

public final class ViewIds {

    public static final int easterEgg = R.id.easterEgg;
}
