package o2;

/** Null checks and null-safe equality used by the generated-style code. */
public final class f_2 {
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Throws when the value of the expression is null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** Throws when the parameter is null. */
    public static void e(Object value, String parameter) {
        if (value == null) {
            throw new NullPointerException("Parameter " + parameter + " must not be null");
        }
    }

    /** Throws for a property that is read before it is set. */
    public static void h(String property) {
        throw new IllegalStateException("Property " + property + " has not been initialized");
    }
}
