/*
 * Shows a full-screen credits animation on top of the calculator. onCreate removes the title bar,
 * lets the window extend past the screen limits and inflates the layout. It then posts a runnable
 * on the EasterEggView that runs half a second later, fills the view's four text lines with credit
 * text and the app's version, and starts the animation. The view is reached through a weak
 * reference, so the delayed runnable does nothing if the view is gone. finish and the launching
 * activity both use a fade transition.
 */
package ru.mivarex.calculator;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.mivarex.calculator.ui.EasterEggView;

public final class EasterEggActivity extends Activity {

    public WeakReference<EasterEggView> easterEggRef;

    public HashMap<Integer, View> viewCache;

    /**
     * Creates the cache on first use, then returns the stored view for the id or looks it up once
     * and stores it. A null lookup result is stored as well, but get still returns null for it, so
     * that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap<>();

        View cached = viewCache.get(id);
        View view;
        if ((cached == null)) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        } else
            view = cached;

        return view;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so the fade replaces the default closing animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_easter_egg);

        this.easterEggRef = new WeakReference<>((EasterEggView) findCachedView(R.id.easterEgg));
        ((EasterEggView) findCachedView(R.id.easterEgg)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Intrinsics throws UninitializedPropertyAccessException if the reference field is
                // null when the runnable fires.
                WeakReference<EasterEggView> ref = EasterEggActivity.this.easterEggRef;
                if (ref == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("easterEggRef");
                    throw null;
                }

                EasterEggView view = ref.get();
                if (view != null) {
                    view.setText1("Made by");
                    view.setText2("Jordan Pike");
                    view.setText3("2020");

                    try {
                        // If the lookup throws NameNotFoundException, text4 stays unset and only
                        // the first three lines are drawn.
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String versionName = pInfo.versionName;
                        String versionCode;
                        // API 28 and later expose the version code as a long; older releases use
                        // the int field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Intrinsics.checkNotNullExpressionValue(pInfo, "pInfo");
                            versionCode = String.valueOf(pInfo.getLongVersionCode());
                        } else {
                            versionCode = String.valueOf(pInfo.versionCode);
                        }

                        // For example, version name 1.4 and code 12 give "Version 1.4 (12)".
                        view.setText4("Version " + versionName + " (" + versionCode + ")");
                    } catch (PackageManager.NameNotFoundException e) {

                    }

                    // Called after the texts are set, because start sizes its bars from getWidth
                    // and getHeight, which stay zero until the view has been laid out.
                    view.start();
                }
            }
        }, 500);
    }
}
