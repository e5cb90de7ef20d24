package collections;

import java.util.function.Function;

public final class Joiner {
    private Joiner() {
    }

    /**
     * Joins the items' strings with the separator. Bits of defaults mark the arguments the caller
     * left at their defaults: 2 the prefix and 4 the postfix (both then empty), 32 the transform.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function transform, int defaults) {
        StringBuilder out = new StringBuilder((defaults & 2) != 0 ? "" : prefix);
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                out.append(separator);
            }
            first = false;
            out.append((defaults & 32) == 0 && transform != null ? transform.apply(item) : item);
        }
        return out.append((defaults & 4) != 0 ? "" : postfix).toString();
    }
}
