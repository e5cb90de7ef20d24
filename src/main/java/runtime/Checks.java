package runtime;

/**
 * Null and equality checks shared by the app's entry points.
 */
public final class Checks {
    private Checks() {
    }

    /** Throws NullPointerException naming the parameter the platform handed in as null. */
    public static void notNullParam(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Throws NullPointerException naming the expression that gave null. */
    public static void notNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
