package text;

public final class Strings {
    private Strings() {
    }

    /** The text without surrounding white space. */
    public static String sanitize(String text) {
        return text.trim();
    }
}
