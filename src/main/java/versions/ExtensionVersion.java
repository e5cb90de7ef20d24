package versions;

import core.Lazy;

import java.math.BigInteger;

public final class ExtensionVersion {
    public static final ExtensionVersion BASELINE = new ExtensionVersion(0, 1, 0);

    /** The three parts packed into one number, major highest, so versions compare as numbers. */
    public final Lazy bigInteger;

    public ExtensionVersion(int major, int minor, int patch) {
        this.bigInteger = new Lazy(() -> BigInteger.valueOf(major).shiftLeft(32)
                .or(BigInteger.valueOf(minor)).shiftLeft(32).or(BigInteger.valueOf(patch)));
    }
}
