package runtime.jvm.checks;

/**
 * Null checks for parameters, values and late-initialised fields. The fail methods always throw.
 */
public final class ParamChecks {

    public static void checkNotNull(Object value, String name) {
        if (value == null) throw new NullPointerException(name + " must not be null");
    }

    public static void failNullParameter(String name) {
        throw new NullPointerException("Parameter " + name + " must not be null");
    }

    public static void failUninitialized(String name) {
        throw new IllegalStateException(name + " has not been initialized");
    }
}
