package a.a.k.d_2;

import app.calculator.util.ViewUtils;

/**
 * Layout sizes: MATCH_PARENT and WRAP_CONTENT pass unchanged, other sizes are dp turned to px.
 */
public final class b_2 {

    public static int a(int size) {
        return size < 0 ? size : ViewUtils.toPixels(size);
    }
}
