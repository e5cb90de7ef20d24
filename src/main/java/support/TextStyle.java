package support;

/**
 * The expanded text of a notification. The constructor keeps its caller's call form; only the
 * text is used.
 */
public final class TextStyle {
    public CharSequence text;

    public TextStyle(int mask, boolean initialized) {
    }
}
