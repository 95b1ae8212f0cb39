package app.calculator.util;

/**
 * Layout sizes: MATCH_PARENT and WRAP_CONTENT pass unchanged, other sizes are dp turned to px.
 */
public final class LayoutSizes {

    public static int toPixels(int size) {
        return size < 0 ? size : ViewUtils.toPixels(size);
    }
}
