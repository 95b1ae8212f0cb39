/*
 * Hosts the calculator screen. onCreate stores the display density in the static ViewUtils.scale
 * and removes the title bar. On Lollipop and later it also sets the task colour and a black status
 * bar. It then builds a CalculatorView that fills the window, using LayoutHelper's wide-layout
 * decision and the CalculatorEngine, and installs a delegate that opens EasterEggActivity with a
 * fade. Key releases go to the view first. A configuration change refreshes the scale and rebuilds
 * the view's children only when the wide-layout decision has flipped.
 */
package ru.mivarex.calculator;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import app.calculator.util.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

import calc.engine.CalculatorEngine;
import calc.engine.CalculatorView;

import app.calculator.core.LayoutHelper;

public final class MainActivity extends Activity implements KeyEvent.Callback {

    /**
     * Built during field initialization, before onCreate runs, so it is ready when onCreate asks
     * whether the layout should be wide.
     */
    public final LayoutHelper layoutHelper = new LayoutHelper(this);

    public final CalculatorEngine presenter = new CalculatorEngine();

    /**
     * Null until onCreate assigns it; onKeyUp and updateLayout throw
     * UninitializedPropertyAccessException if they run before that.
     */
    public CalculatorView calculatorView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        Resources resources = this.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");

        resources.getConfiguration();

        try {
            // Density can change with the new configuration, so the shared scale is refreshed
            // before updateLayout rebuilds any views.
            ViewUtils.scale = resources.getDisplayMetrics().density;
        } catch (Exception e) {
        }

        super.onConfigurationChanged(newConfig);
        // Runs after the superclass has handled the change, so isWideLayout sees the new
        // configuration.
        this.updateLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Resources resources = this.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");

        resources.getConfiguration();
        try {
            ViewUtils.scale = resources.getDisplayMetrics().density;
        } catch (Exception e) {
        }

        // Requested before setContentView, which happens further down in this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Sets no label and no icon, only the colour of the task's entry in the
                // recent-apps list.
                this.setTaskDescription(new ActivityManager.TaskDescription(null, null, 0xff223037));
            } catch (Exception e) {
            }

            Window window = this.getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "window");

            window.setStatusBarColor(Color.BLACK);
        }

        super.onCreate(savedInstanceState);

        LayoutHelper helper = this.layoutHelper;
        CalculatorEngine presenter = this.presenter;
        if (helper == null) {
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(presenter, "presenter");
            // The calculator fills both dimensions.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The wide flag is fixed when the view is constructed; updateLayout writes it again
            // later if the decision changes.
            this.calculatorView = new CalculatorView
                    (helper.context, helper.isWideLayout(), presenter);

            this.setContentView(calculatorView, layoutParams);

            // When the view reports its easter egg, the credits screen is opened with the same
            // fade that EasterEggActivity.finish uses on the way out.
            calculatorView.setDelegate(new CalculatorView.Delegate() {
                @Override
                public final void onEasterEgg() {
                    Intent intent = new Intent(MainActivity.this, EasterEggActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CalculatorView view = this.calculatorView;

        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("calculatorView");
            throw null;
        } else {
            // The || short-circuits, so the activity's default key handling runs only when the
            // view does not consume the key.
            return view.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Rebuilds the calculator only when LayoutHelper's wide decision differs from the view's flag.
     * For example, a rotation that turns false into true clears the children, rebuilds them for
     * the wide layout, refreshes the display and re-selects the current mode. A change that leaves
     * the decision the same does nothing.
     */
    private void updateLayout() {
        CalculatorView view = this.calculatorView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("calculatorView");
            throw null;
        } else {
            boolean wide = this.layoutHelper.isWideLayout();
            if (view.wideLayout != wide) {
                view.wideLayout = wide;
                view.removeAllViews();
                view.buildLayout(view.getContext());
                view.display.refresh();
                int newMode = view.mode;
                // A mode of 0 skips re-selection, so the freshly built selector keeps its default.
                if (newMode != 0)
                    view.modeSelector.select(newMode, true);
            }
        }
    }
}
