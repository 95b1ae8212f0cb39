package app.calculator.core;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells which keypad the screen takes. It is created before the activity is attached, so the
 * constructor only keeps the context.
 */
public final class LayoutHelper {

    public final Context context;

    public LayoutHelper(Context context) {
        this.context = context;
    }

    public boolean isWideLayout() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
